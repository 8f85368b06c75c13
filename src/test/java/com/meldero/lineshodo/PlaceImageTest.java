/*
 * Covers placing a gallery picture on the drawing. The 画像 button asks another app for an image,
 * and the test answers with a red PNG. A MatrixImageView shows that picture over DrawNoteView
 * until 決定 or the options menu merges it in. One finger moves the picture and two fingers scale it
 * through its image matrix, and the merge draws it into DrawNoteView where it stands. While the
 * picture is not yet placed, other controls refuse and ask for it to be placed first.
 */
package com.meldero.lineshodo;

import static com.meldero.lineshodo.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PlaceImageTest {

	/** Opens the gallery with 画像 and gives back a red 240x40 image, shown at twice that size. */
	private static MatrixImageView chooseImage(lineshodo a) {
		click(button(a, "画像"));
		// The result has to come back with this same intent, so it is kept for receiveResult.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		assertEquals("image/*", chooser.getType());

		Uri uri = Uri.parse("content://gallery.test/images/7");
		// The resolver serves the PNG bytes for the URI, plus a cursor whose single row gives a
		// file path for any column, as a gallery would.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(Color.RED, 240, 40)));
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return "/sdcard/DCIM/red.png"; }
			public void close() { }
		});
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		return find(a, MatrixImageView.class);
	}

	@Test
	public void chosenImageIsDraggedThenMergedWhereItStands() {
		lineshodo a = launch();
		DrawNoteView dv = find(a, DrawNoteView.class);
		MatrixImageView iv = chooseImage(a);
		assertTrue(iv.isShown());
		assertTrue(button(a, "決定").isShown());

		// One finger drags from (50,50) to (150,200), a move of (100,150).
		touch(iv, MotionEvent.ACTION_DOWN, 50, 50);
		touch(iv, MotionEvent.ACTION_MOVE, 100, 120);
		touch(iv, MotionEvent.ACTION_MOVE, 150, 200);
		touch(iv, MotionEvent.ACTION_UP, 150, 200);
		idle();
		click(button(a, "決定"));

		// The merge removes the floating view and hides 決定.
		assertNull(find(a, MatrixImageView.class));
		assertFalse(button(a, "決定").isShown());
		Bitmap b = pixels(dv);
		// At twice its size the 240x40 picture is 480x80; moved by (100,150) it covers x 100–580
		// and y 150–230. So (200,200) and (120,150) are red, while (50,50), where the drag began,
		// and (200,300), below the picture, stay empty.
		assertEquals(Color.RED, b.getPixel(200, 200));
		assertEquals(Color.RED, b.getPixel(120, 150));
		assertEquals(0, b.getPixel(50, 50));
		assertEquals(0, b.getPixel(200, 300));
	}

	/** An event of two fingers, at (x0, y) and (x1, y). */
	private static void twoFingers(MatrixImageView iv, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? x0 : x1;
			at[i].y = y;
		}
		// Two pointers with ids 0 and 1. Times, meta state and flags are zero, and precision is 1.
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void twoFingersScaleTheImageAndLiftingOneDoesNotMoveIt() {
		MatrixImageView iv = chooseImage(launch());
		touch(iv, MotionEvent.ACTION_DOWN, 100, 50);
		// The second finger goes down at index 1, so the fingers sit at 100 and 200, a gap of 100.
		twoFingers(iv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 50);
		twoFingers(iv, MotionEvent.ACTION_MOVE, 50, 250, 50);
		float[] m = new float[9];
		iv.getImageMatrix().getValues(m);
		// After the move the gap is 200, twice the starting 100, so the scale is 2; the midpoint
		// 150 stays put, giving 150 - 2 × 150 = -150.
		assertEquals(2, m[Matrix.MSCALE_X], 1e-4);
		assertEquals(-150, m[Matrix.MTRANS_X], 1e-3);

		twoFingers(iv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250, 50);
		// With the second finger lifted, this first move sets the remaining finger's new start at
		// 50 and shifts nothing.
		touch(iv, MotionEvent.ACTION_MOVE, 50, 50);
		touch(iv, MotionEvent.ACTION_MOVE, 60, 50);
		iv.getImageMatrix().getValues(m);
		// Only the step from 50 to 60 counts: -150 + 10 = -140.
		assertEquals(-140, m[Matrix.MTRANS_X], 1e-3);
	}

	@Test
	public void otherControlsAskToPlaceTheImageFirst() {
		lineshodo a = launch();
		chooseImage(a);
		click(button(a, "クリア"));
		// The clear button is refused with this message while the picture floats, and the picture
		// stays.
		assertEquals("画像の位置を決定してください。", message(alert()));
		assertNotNull(find(a, MatrixImageView.class));

		alert().dismiss();
		// Menu item 2 is refused the same way.
		a.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("画像の位置を決定してください。", message(alert()));
	}

	@Test
	public void optionsMenuDecideMergesAndRemoves() {
		lineshodo a = launch();
		chooseImage(a);
		// Menu item 8 merges the picture as 決定 does and reports the item as handled.
		assertTrue(a.onOptionsItemSelected(new RoboMenuItem(8)));
		idle();
		assertNull(find(a, MatrixImageView.class));
		assertFalse(button(a, "決定").isShown());
		// Never dragged, the picture still covers (100,20) in its first place.
		assertEquals(Color.RED, pixels(find(a, DrawNoteView.class)).getPixel(100, 20));
	}
}
