package com.zalraren.jsWaffle.plugins;

import com.zalraren.jsWaffle.model.WafflePlugin;

/**
 * The page's "_intent" object; the page calls none of its own members.
 */
public class IntentPlugin extends WafflePlugin {
}
