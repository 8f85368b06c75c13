package com.meldero.lineshodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helpers: the app as the launcher starts it, and what its user sees, clicks and touches. */
final class App {
	/**
	 * This is the launcher's intent, so the activity sees the same start as a tap on its icon.
	 */
	static lineshodo launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static lineshodo launch(Intent intent) {
		// AsyncTasks run their background part at execute(), on this thread, which is also the UI
		// thread; their results come through the looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() runs create, start, resume and visible; idle() then drains what those posted.
		lineshodo a = Robolectric.buildActivity(lineshodo.class, intent).setup().get();
		idle();
		return a;
	}

	/** A PNG of that size, all of that colour. */
	static byte[] png(int color, int width, int height) {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		return png(image);
	}

	static byte[] png(Bitmap image) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** A loopback server that answers /p.png with that PNG. */
	static HttpServer serve(final byte[] body) throws IOException {
		// Port 0 lets the system pick a free loopback port, which url() reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.png", exchange -> {
			// An empty body makes the length 0, which HttpServer takes as chunked encoding, not as
			// an empty response.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
	}

	/** An address on loopback where nothing listens. */
	static String nowhere() throws IOException {
		// The socket is closed on return, so the port is free and connections are refused unless
		// something takes it meanwhile.
		try (ServerSocket closed = new ServerSocket(0)) {
			return "http://127.0.0.1:" + closed.getLocalPort() + "/p.png";
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of that class in the activity's window, or null. */
	static <T extends View> T find(lineshodo a, Class<T> type) {
		// type.cast(null) is null, so a missing view comes back as null.
		return type.cast(find(a.getWindow().getDecorView(), type::isInstance));
	}

	static Button button(lineshodo a, String text) {
		// The text must match exactly; the first match in depth-first order wins.
		return (Button) find(a.getWindow().getDecorView(),
				v -> v instanceof Button && text.equals(((Button) v).getText().toString()));
	}

	/** The image button that shows that drawable: R.drawable.icon is the tool button, line LINE's. */
	static ImageButton imageButton(lineshodo a, int drawable) {
		// This compares the resource the drawable was created from, which Robolectric's shadow
		// records.
		return (ImageButton) find(a.getWindow().getDecorView(), v -> v instanceof ImageButton
				&& shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == drawable);
	}

	/** The first view that matches, in v and its children. */
	static View find(View v, Predicate<View> match) {
		// The search is depth-first, parent before children and earlier children first.
		if (match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	/** Picks item `which` (0 based) of the tool menu, opened by the tool button as a user does. */
	static void toolMenu(lineshodo a, int which) {
		// The Spot object's goTOP2 runs first, and idle lets what it posted finish before the
		// button is clicked.
		spot(a).goTOP2();
		idle();
		click(imageButton(a, R.drawable.icon));
		pick(which);
	}

	static void pick(int which) {
		// Only the most recent alert is reached; one opened later hides earlier ones from this.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static SpotPlugin spot(lineshodo a) {
		return (SpotPlugin) shadowOf(a.webview).getJavascriptInterface("Spot");
	}

	/** What the view shows, drawn into a bitmap. */
	static Bitmap pixels(View v) {
		// The view must be laid out, because zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, so the time between events comes only from the
		// caller's sleeps.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A stroke along y from x0 to x1, one move each `step` pixels, `pause` ms apart. */
	static void stroke(View v, int x0, int x1, int y, int step, long pause) throws InterruptedException {
		touch(v, MotionEvent.ACTION_DOWN, x0, y);
		// x1 is hit only when step divides x1 − x0: 20 to 300 by 4 ends on 300. The UP is always
		// at x1.
		for (int x = x0; x <= x1; x += step) {
			Thread.sleep(pause);
			touch(v, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y);
		idle();
	}

	/** How many pixels of the column x, from y0 to y1, are not transparent. */
	static int inked(Bitmap b, int x, int y0, int y1) {
		// Alpha above 0 counts any ink, however faint.
		return count(b, x, x + 1, y0, y1, p -> (p >>> 24) > 0);
	}

	/** How many pixels of the columns x0 to x1 and rows y0 to y1 (the ends excluded) match. */
	static int count(Bitmap b, int x0, int x1, int y0, int y1, IntPredicate match) {
		int n = 0;
		// Ranges are half-open, so count(b, x, x + 1, ...) covers the single column x.
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				n += match.test(b.getPixel(x, y)) ? 1 : 0;
			}
		}
		return n;
	}
}
