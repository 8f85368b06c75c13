package com.zalraren.jsWaffle.plugins;

import com.zalraren.jsWaffle.model.WafflePlugin;

/**
 * The page's "_base" object. dialogType picks the dialog that the page's next prompt() shows
 * (0: input, 16-21: see jsWaffleChromeClient.onJsPrompt) and dialogTitle is its title.
 */
public class ABasicPlugin extends WafflePlugin {
	/**
	 * These are static, so one value is shared by every page and activity until it is set again.
	 */
	public static int dialogType = 0;
	public static String dialogTitle = "";
}
