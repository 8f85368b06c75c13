/*
 * Checks how the page picks the paper that BackView draws and the template that TehonView draws.
 * It calls the page's Spot object as the page would and samples single pixels of those views. Each
 * pick first shows the page through goPage with a list name; a select call then hides the WebView
 * and changes the view behind it. Clearing turns the paper back to white and the template back to
 * transparent. The last test covers the other Spot calls, which show the tool button and close the
 * page.
 */
package com.meldero.lineshodo;

import static com.meldero.lineshodo.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
	private static final int WHITE = 0xffffffff;
	private static final int CREAM = 0xfff6f0dc;
	private static final int LIGHT_BLUE = 0xffddebf5;

	private static int paper(lineshodo a) {
		// Reads one pixel of BackView's drawing; white means no paper is chosen.
		return pixels(find(a, BackView.class)).getPixel(100, 100);
	}

	/** The template's pixel in the middle of the drawing area, on the bar of tehon1. */
	private static int template(lineshodo a) {
		// 0 here is a fully transparent pixel, meaning no template.
		return pixels(find(a, TehonView.class)).getPixel(240, 360);
	}

	private static void assertPageShows(lineshodo a, String list) {
		assertEquals(View.VISIBLE, a.webview.getVisibility());
		ViewGroup root = (ViewGroup) a.webview.getParent();
		// A child with a later index is drawn over earlier ones, so the page sits above the paper.
		assertTrue(root.indexOfChild(a.webview) > root.indexOfChild(find(a, BackView.class)));
		// The page learns which list to open from a javascript: URL.
		assertEquals("javascript:goPage('" + list + "');", shadowOf(a.webview).getLastLoadedUrl());
	}

	@Test
	public void paperIsChosenFromThePageAndCleared() {
		lineshodo a = launch();
		assertEquals(WHITE, paper(a));
		click(button(a, "半紙"));
		pick(0);
		assertPageShows(a, "hanshi");

		spot(a).selectHanshi("hanshi/hanshi1.png");
		idle();
		assertEquals(View.INVISIBLE, a.webview.getVisibility());
		assertEquals(CREAM, paper(a));
		// A second point near the top is cream too, so the chosen sheet covers more than one spot.
		assertEquals(CREAM, pixels(find(a, BackView.class)).getPixel(300, 40));

		click(button(a, "半紙"));
		// The second choice on the 半紙 menu clears the paper back to white.
		pick(1);
		assertEquals(WHITE, paper(a));

		// Tool menu item 7 opens the same hanshi list, and item 8 below clears the paper.
		toolMenu(a, 7);
		assertPageShows(a, "hanshi");
		spot(a).selectHanshi("hanshi/hanshi2.png");
		idle();
		assertEquals(LIGHT_BLUE, paper(a));
		toolMenu(a, 8);
		assertEquals(WHITE, paper(a));
	}

	@Test
	public void templateIsChosenFromThePageAndCleared() {
		lineshodo a = launch();
		assertEquals(0, template(a));
		toolMenu(a, 9);
		assertPageShows(a, "tehon");

		spot(a).selectTehon("tehon/tehon1.png");
		idle();
		assertEquals(View.INVISIBLE, a.webview.getVisibility());
		assertEquals(0xff303030, template(a));
		// Above the bar, at row 100, tehon1 stays transparent.
		assertEquals(0, pixels(find(a, TehonView.class)).getPixel(240, 100));

		toolMenu(a, 10);
		assertEquals(0, template(a));
	}

	@Test
	public void paperAndTemplateFromAWebAddress() throws Exception {
		// a 40x40 picture, light blue on its left half and cream on its right
		int[] halves = new int[40 * 40];
		for (int i = 0; i < halves.length; i++) {
			// Column i % 40 decides the colour: columns 0–19 are light blue and 20–39 are cream.
			halves[i] = i % 40 < 20 ? LIGHT_BLUE : CREAM;
		}
		HttpServer server = serve(png(Bitmap.createBitmap(halves, 40, 40, Bitmap.Config.ARGB_8888)));
		String nowhere = nowhere();
		try {
			lineshodo a = launch();
			String url = url(server);
			spot(a).selectHanshi2(url);
			idle();
			// fitted to the screen's 480 columns, not tiled at its own 40
			assertEquals(LIGHT_BLUE, paper(a));
			// Column 300 lies past 240, in the right half, so it is cream.
			assertEquals(CREAM, pixels(find(a, BackView.class)).getPixel(300, 100));
			spot(a).selectTehon2(url);
			idle();
			// The template is fitted the same way, so column 100 falls in the light-blue half.
			assertEquals(LIGHT_BLUE, pixels(find(a, TehonView.class)).getPixel(100, 360));

			spot(a).selectHanshi("hanshi/hanshi1.png");
			spot(a).selectTehon("tehon/tehon1.png");
			idle();
			// Selecting from the nowhere address changes nothing: the hanshi1 paper and the tehon1
			// template set just before stay in place.
			spot(a).selectHanshi2(nowhere);
			spot(a).selectTehon2(nowhere);
			idle();
			assertEquals(CREAM, paper(a));
			assertEquals(0xff303030, template(a));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pageControls() {
		lineshodo a = launch();
		ImageButton tool = imageButton(a, R.drawable.icon);
		spot(a).goTOP2();
		idle();
		// goTOP2 shows the tool button while the page stays hidden; goTOP below hides the button
		// again.
		assertTrue(tool.isShown());
		assertEquals(View.INVISIBLE, a.webview.getVisibility());

		toolMenu(a, 7);
		spot(a).goTOP();
		idle();
		assertFalse(tool.isShown());
		assertEquals(View.INVISIBLE, a.webview.getVisibility());

		click(button(a, "半紙"));
		pick(0);
		spot(a).close();
		idle();
		assertEquals(View.INVISIBLE, a.webview.getVisibility());

		spot(a).test();
		idle();
		String url = shadowOf(a.webview).getLastLoadedUrl();
		// The URL is the assertion's message, so a failure shows what was loaded.
		assertTrue(url, url.startsWith("javascript:") && url.endsWith("alert('test');"));
	}
}
