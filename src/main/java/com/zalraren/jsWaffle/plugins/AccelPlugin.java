package com.zalraren.jsWaffle.plugins;

import com.zalraren.jsWaffle.model.WafflePlugin;

/**
 * The page's "_accel" object; the page calls none of its own members.
 */
public class AccelPlugin extends WafflePlugin {
}
