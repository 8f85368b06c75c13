/*
 * Passes each activity event on to every plugin in items, in list order; the constructor keeps
 * nothing from the activity.
 */
package com.zalraren.jsWaffle.model;

import android.content.Intent;

import com.zalraren.jsWaffle.WaffleActivity;

import java.util.ArrayList;

/**
 * Holds the plugins that the activity registered and hands each of them the activity's events.
 */
public class WafflePluginManager {
	/**
	 * Filled from outside. A plugin added twice gets each event twice, and an exception from one
	 * plugin stops delivery to the plugins after it.
	 */
	public ArrayList<IWafflePlugin> items = new ArrayList<IWafflePlugin>();

	public WafflePluginManager(WaffleActivity activity) {
	}
	public void onPause() {
		for (IWafflePlugin p : items) { p.onPause(); }
	}
	public void onResume() {
		for (IWafflePlugin p : items) { p.onResume(); }
	}
	public void onDestroy() {
		for (IWafflePlugin p : items) { p.onDestroy(); }
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IWafflePlugin p : items) { p.onActivityResult(requestCode, resultCode, data); }
	}
	public void onPageStarted(String url) {
		for (IWafflePlugin p : items) { p.onPageStarted(url); }
	}
	public void onPageFinished(String url) {
		for (IWafflePlugin p : items) { p.onPageFinished(url); }
	}
}
