package com.zalraren.jsWaffle.plugins;

import com.zalraren.jsWaffle.model.WafflePlugin;

/**
 * The page's "_dev" object; the page calls none of its own members.
 */
public class DevInfoPlugin extends WafflePlugin {
}
