/*
 * Launches the activity and checks what it sets up. It covers the page chosen by the default
 * locale, the views, buttons and ad views of the main screen, and the plugins the page reaches by
 * name. The second test adds a recording plugin to pluginManager.items. It shows that lifecycle
 * events, an activity result and page-load callbacks reach that plugin in the order they happen.
 */
package com.meldero.lineshodo;

import static com.meldero.lineshodo.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.AdView;
import com.zalraren.jsWaffle.model.WafflePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.AMoAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheMainScreenAndLoadsThePageOfTheLocale() {
		// The default locale is shared across the whole JVM, so it is saved here and put back in
		// finally.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.JAPAN);
			lineshodo a = launch();
			// A Japanese locale loads index.html; the US one below loads indexen.html.
			assertEquals("file:///android_asset/www/index.html", shadowOf(a.webview).getLastLoadedUrl());
			for (Class<? extends View> part : List.of(BackView.class, TehonView.class, DrawNoteView.class,
					AdView.class, AMoAdView.class)) {
				assertNotNull(part.getSimpleName(), find(a, part));
			}
			for (String text : new String[] { "クリア", "色", "太さ", "画像", "半紙" }) {
				assertTrue(text, button(a, text).isShown());
			}
			assertTrue(imageButton(a, R.drawable.line).isShown());
			// A positive height shows the drawing area has been laid out, not just added.
			assertTrue(find(a, DrawNoteView.class).getHeight() > 0);
			assertEquals(View.INVISIBLE, a.webview.getVisibility());

			Locale.setDefault(Locale.US);
			assertEquals("file:///android_asset/www/indexen.html", shadowOf(launch().webview).getLastLoadedUrl());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void pluginsAreThePagesObjectsAndGetTheActivitysEvents() throws Exception {
		// Kept as a controller so the test can pause, resume, stop and destroy the activity
		// itself.
		ActivityController<lineshodo> c = Robolectric.buildActivity(lineshodo.class).setup();
		lineshodo a = c.get();
		for (String name : new String[] { "Spot", "_base", "_accel", "_db", "_gps", "_storage", "_dev", "_contact", "_intent" }) {
			Object plugin = shadowOf(a.webview).getJavascriptInterface(name);
			// waffle_activity is declared on WafflePlugin and is read by reflection after
			// setAccessible.
			java.lang.reflect.Field activity = WafflePlugin.class.getDeclaredField("waffle_activity");
			activity.setAccessible(true);
			// Each named object must point back to this very activity.
			assertSame(name, a, activity.get(plugin));
		}
		// one Spot, the page's, gets the activity's events
		assertEquals(1, a.pluginManager.items.stream().filter(p -> p instanceof SpotPlugin).count());
		assertTrue(a.pluginManager.items.contains(spot(a)));
		// the page's call reaches the activity: goTOP2 shows the tool button
		spot(a).goTOP2();
		idle();
		assertTrue(imageButton(a, R.drawable.icon).isShown());

		final List<String> events = new ArrayList<String>();
		a.pluginManager.items.add(new WafflePlugin() {
			public void onPause() { events.add("pause"); }
			public void onResume() { events.add("resume"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
			public void onPageStarted(String url) { events.add("start " + url); }
			public void onPageFinished(String url) { events.add("finish " + url); }
			public void onDestroy() { events.add("destroy"); }
		});
		c.pause().resume();
		click(button(a, "画像"));
		// A cancelled gallery request still reaches plugins as a result, with request code 0.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		WebView web = a.webview;
		shadowOf(web).getWebViewClient().onPageStarted(web, "file:///a", null);
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///a");
		// The recorder has no hook for stop, so stop adds nothing and the list ends with pause and
		// destroy.
		c.pause().stop().destroy();
		assertEquals(List.of("pause", "resume", "result 0", "start file:///a", "finish file:///a", "pause", "destroy"), events);
	}
}
