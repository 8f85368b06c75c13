/*
 * Drives the activity's WebChromeClient and WebViewClient directly, as the page's alert(),
 * confirm(), prompt() and link clicks would, and checks the dialogs and loads that follow. Each
 * JsResult passed in is recorded in results in call order, and answers() turns that list into what
 * the page got back, so each test asserts the whole sequence in the order the dialogs opened. The
 * kind of prompt comes from static fields of ABasicPlugin that are set just before onJsPrompt. For
 * that reason they are reset after every test.
 */
package com.meldero.lineshodo;

import static com.meldero.lineshodo.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.zalraren.jsWaffle.plugins.ABasicPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
	/** The results handed to the dialogs, and those that the dialogs confirmed. */
	private final List<JsResult> results = new ArrayList<JsResult>();
	/**
	 * Filled by each result's receiver, confirmed::add, so a result lands here only once the
	 * dialog has reported back through it.
	 */
	private final Set<JsResult> confirmed = new HashSet<JsResult>();
	/**
	 * JUnit builds a new instance for each test method, so every test gets a freshly launched
	 * activity and its own chrome client.
	 */
	private final lineshodo a = launch();
	private final WebChromeClient chrome = shadowOf(a.webview).getWebChromeClient();

	/**
	 * Records r in call order and returns it unchanged, so it can be passed straight into a chrome
	 * callback.
	 */
	private <R extends JsResult> R result(R r) {
		results.add(r);
		return r;
	}

	private JsResult result() {
		return result(new JsResult(confirmed::add));
	}

	/** What the page got back from each dialog: "ok", "cancel", or the prompt's answer. */
	private List<String> answers() {
		List<String> answers = new ArrayList<String>();
		// A cancelled result reads "cancel" first; one never confirmed reads "none"; a confirmed
		// prompt gives its string, and any other confirmed result gives "ok".
		for (JsResult r : results) {
			answers.add(shadowOf(r).wasCancelled() ? "cancel" : !confirmed.contains(r) ? "none"
					: r instanceof JsPromptResult ? ((JsPromptResult) r).getStringResult() : "ok");
		}
		return answers;
	}

	/** The page's prompt(), with the dialog kind that _base chose; returns the dialog shown. */
	private AlertDialog prompt(int type, String defaultValue) {
		// Static, so it must be set before onJsPrompt and would outlive this test if the @After
		// method did not reset it.
		ABasicPlugin.dialogType = type;
		ABasicPlugin.dialogTitle = "T";
		// onJsPrompt returning true means the client shows its own dialog instead of the WebView's
		// default one.
		assertTrue(chrome.onJsPrompt(a.webview, "", "m", defaultValue, result(new JsPromptResult(confirmed::add))));
		idle();
		// The dialog that onJsPrompt just opened is taken to be the latest one shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static <T extends android.view.View> T in(Dialog d, Class<T> type) {
		// Matches views under the window's decor view with type::isInstance; type.cast hands the
		// match back already typed.
		return type.cast(find(d.getWindow().getDecorView(), type::isInstance));
	}

	private static void press(AlertDialog d, int button) {
		click(d.getButton(button));
	}

	@After
	public void backToTheInputDialog() {
		// Kind 0 is the text prompt with an EditText that the first test uses; left unreset, the
		// static field would carry the last kind into the next test.
		ABasicPlugin.dialogType = 0;
	}

	@Test
	public void alertConfirmAndPromptAnswerThePage() {
		// true from onJsAlert means the app shows the alert itself.
		assertTrue(chrome.onJsAlert(a.webview, "", "hello", result()));
		assertEquals("hello", message(alert()));
		press(alert(), AlertDialog.BUTTON_POSITIVE);

		assertTrue(chrome.onJsConfirm(a.webview, "", "sure?", result()));
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		chrome.onJsConfirm(a.webview, "", "sure?", result());
		press(alert(), AlertDialog.BUTTON_NEGATIVE);
		chrome.onJsConfirm(a.webview, "", "sure?", result());
		// Cancelling the dialog, as the back key does, counts as "cancel", the same as the
		// negative button.
		alert().cancel();
		idle();

		AlertDialog d = prompt(0, "abc");
		EditText edit = in(d, EditText.class);
		assertEquals("abc", edit.getText().toString());
		edit.setText("筆");
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(prompt(0, "abc"), AlertDialog.BUTTON_NEGATIVE);
		// Six answers, one for each result in the order opened: the alert, three confirms, then
		// the edited prompt and the declined one.
		assertEquals(List.of("ok", "ok", "cancel", "cancel", "筆", "cancel"), answers());
	}

	@Test
	public void promptKindsChosenByTheBasicPlugin() {
		// Kind 16 answers "no" for its negative button rather than cancelling.
		press(prompt(16, ""), AlertDialog.BUTTON_NEGATIVE);
		// For kinds 17 and 18 the default value is a comma-separated list of choices, and pick(1)
		// chooses "b".
		prompt(17, "a,b,c");
		pick(1);
		AlertDialog d = prompt(18, "a,b,c");
		// Items 0 and 2 are ticked, so the answer is those two joined with a comma, "a,c".
		shadowOf(d).clickOnItem(0);
		shadowOf(d).clickOnItem(2);
		press(d, AlertDialog.BUTTON_POSITIVE);

		d = prompt(19, "2024-03-05");
		DatePicker date = in(d, DatePicker.class);
		assertEquals(2024, date.getYear());
		// The month is zero-based here: 11 is December, so the answer reads 2025-12-24.
		date.updateDate(2025, 11, 24);
		press(d, AlertDialog.BUTTON_POSITIVE);
		d = prompt(20, "07:30");
		TimePicker time = in(d, TimePicker.class);
		assertEquals(7, (int) time.getHour());
		// The hour stays 7 from the default, and the answer keeps two digits, "07:45".
		time.setMinute(45);
		press(d, AlertDialog.BUTTON_POSITIVE);
		d = prompt(21, "40");
		SeekBar bar = in(d, SeekBar.class);
		assertEquals(40, bar.getProgress());
		// The default 40 becomes the progress on a bar that runs to 100.
		assertEquals(100, bar.getMax());
		bar.setProgress(55);
		press(d, AlertDialog.BUTTON_POSITIVE);
		prompt(19, "").cancel();
		idle();
		assertEquals(List.of("no", "b", "a,c", "2025-12-24", "07:45", "55", "cancel"), answers());
	}

	@Test
	public void linksToOtherAppsStartThemAndThePagesOwnLoad() {
		WebViewClient client = shadowOf(a.webview).getWebViewClient();
		// A tel: link goes to another app: the client returns true and starts an ACTION_VIEW
		// intent for the same address.
		assertTrue(client.shouldOverrideUrlLoading(a.webview, "tel:0312345678"));
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:0312345678", call.getDataString());

		// loaded once, by the client: the WebView is told not to load it again
		assertTrue(client.shouldOverrideUrlLoading(a.webview, "file:///android_asset/www/indexen.html"));
		assertEquals("file:///android_asset/www/indexen.html", shadowOf(a.webview).getLastLoadedUrl());
		SpotPlugin spot = spot(a);
		// A web address is also loaded by the client into the same WebView, and no other app is
		// started.
		assertTrue(client.shouldOverrideUrlLoading(a.webview, "https://example.invalid/"));
		assertEquals("https://example.invalid/", shadowOf(a.webview).getLastLoadedUrl());
		assertNull(shadowOf(a).getNextStartedActivity());

		// a page from the web gets none of the app's objects; the app's own page gets them back
		assertNull(shadowOf(a.webview).getJavascriptInterface("Spot"));
		assertNull(shadowOf(a.webview).getJavascriptInterface("_contact"));
		client.shouldOverrideUrlLoading(a.webview, "file:///android_asset/www/index.html");
		// The same Spot object comes back, not a new one.
		assertSame(spot, spot(a));
	}
}
