package com.zalraren.jsWaffle.plugins;

import com.zalraren.jsWaffle.model.WafflePlugin;

/**
 * The page's "_storage" object; the page calls none of its own members.
 */
public class StoragePlugin extends WafflePlugin {
}
