/*
 * Robolectric tests of the drawing. Most tests feed strokes through App.stroke and read them back
 * as pixels, while strokeRules drives DrawNoteView's buffer, draw and endStroke directly to check
 * brush size, smoothing and the stroke's tail. Each test launches its own activity. strokeEnding
 * calls beginStroke first, so every call starts from an empty stroke. The chalk test builds a
 * DrawNoteView2 by hand and lays it out at 200 by 200 because it is not in the activity's window.
 */
package com.meldero.lineshodo;

import static com.meldero.lineshodo.App.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

	/** Pixels of the columns x0 to x1, between y0 and y1, that show the colour. */
	private static int painted(Bitmap b, int x0, int x1, int y0, int y1, int color) {
		// Only the RGB of color is compared, and only pixels more than half opaque count.
		return count(b, x0, x1, y0, y1, p -> (p >>> 24) > 128 && (p & 0xffffff) == (color & 0xffffff));
	}

	@Test
	public void strokeStampsTheBrushAlongItsWay() throws Exception {
		DrawNoteView dv = find(launch(), DrawNoteView.class);
		// 71 moves four pixels apart with no pause make a fast stroke along y 100.
		stroke(dv, 20, 300, 100, 4, 0);
		Bitmap b = pixels(dv);
		int columns = 0;
		// Samples 24 columns, 40 to 270; requiring only 20 of them inked leaves room for gaps
		// between stamps.
		for (int x = 40; x < 280; x += 10) {
			columns += painted(b, x, x + 1, 90, 110, 0xff000000) > 0 ? 1 : 0;
		}
		assertTrue("columns inked: " + columns, columns >= 20);
		// The column below the stroke stays empty.
		assertEquals(0, inked(b, 150, 150, 400));
	}

	@Test
	public void clearButtonAndToolMenuEmptyTheDrawing() throws Exception {
		lineshodo a = launch();
		DrawNoteView dv = find(a, DrawNoteView.class);
		stroke(dv, 20, 300, 100, 4, 0);
		click(button(a, "クリア"));
		assertEquals(0, inked(pixels(dv), 150, 0, dv.getHeight()));

		stroke(dv, 20, 300, 100, 4, 0);
		// Tool menu item 2 is the clear entry.
		toolMenu(a, 2);
		assertEquals(0, inked(pixels(dv), 150, 0, dv.getHeight()));
	}

	@Test
	public void pickedColourInksTheNextStrokes() throws Exception {
		lineshodo a = launch();
		DrawNoteView dv = find(a, DrawNoteView.class);
		toolMenu(a, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
		picker.dismiss();

		click(button(a, "色"));
		picker = ShadowDialog.getLatestDialog();
		View swatches = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		int cell = swatches.getWidth() / 6;
		// 1.5 cells across is the middle of the second swatch, index 1, the red 0xffd03020.
		touch(swatches, MotionEvent.ACTION_UP, cell * 1.5f, cell / 2f);
		idle();
		assertFalse(picker.isShowing());

		stroke(dv, 20, 300, 100, 4, 0);
		Bitmap b = pixels(dv);
		int red = painted(b, 40, 280, 90, 110, 0xffd03020);
		int black = painted(b, 40, 280, 90, 110, 0xff000000);
		assertTrue("red " + red, red > 20);
		// No black at all: the new colour replaces the old one rather than mixing with it.
		assertEquals(0, black);
	}

	@Test
	public void thicknessDialogSetsTheBrushSize() throws Exception {
		lineshodo a = launch();
		DrawNoteView dv = find(a, DrawNoteView.class);
		toolMenu(a, 1);
		assertTrue(alert().isShowing());
		alert().dismiss();

		click(button(a, "太さ"));
		AlertDialog d = alert();
		SeekBar bar = (SeekBar) d.findViewById(R.id.dialog);
		TextView number = (TextView) d.findViewById(R.id.TextView00);
		assertEquals(80, bar.getMax());
		// 30 is the starting thickness, and the TextView follows the bar as it moves.
		assertEquals(30, bar.getProgress());
		assertEquals("30", number.getText().toString());
		bar.setProgress(80);
		assertEquals("80", number.getText().toString());
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));

		// a slow stroke is drawn at about the whole thickness
		stroke(dv, 20, 200, 200, 3, 25);
		Bitmap b = pixels(dv);
		assertTrue(inked(b, 120, 100, 300) > 60);
	}

	@Test
	public void strokeRules() {
		DrawNoteView dv = find(launch(), DrawNoteView.class);
		dv.setHUTOSA(30);

		// size falls linearly with speed, from the thickness down to a tenth of it
		assertEquals(13.5, dv.curve(2.5, 30, -33, 5), 1e-9);
		dv.beginStroke();
		dv.strokeBuffer.add(new Position(0, 0, 0));
		dv.draw(false);
		assertEquals(30, dv.previousBrushSize, 1e-9);
		dv.strokeBuffer.add(new Position(1, 0, 100));
		dv.draw(false);
		// This comes to 30 - 0.066 = 29.934, so one pixel in 100 ms barely thins the brush.
		assertEquals(30 - 33 * (0.5 / 50) / 5, dv.previousBrushSize, 1e-9);
		dv.strokeBuffer.add(new Position(1000, 0, 101));
		dv.draw(false);
		// 999 pixels in 1 ms pins the size at 3, a tenth of 30.
		assertEquals(3, dv.previousBrushSize, 1e-9);

		// the point drawn is the mean of the last four, or of fewer at the start
		dv.beginStroke();
		dv.strokeBuffer.add(new Position(10, 4, 0));
		assertEquals(10, dv.getBufferedCurrentPosition().x, 1e-9);
		for (int x = 12; x <= 18; x += 2) {
			dv.strokeBuffer.add(new Position(x, 4, 0));
		}
		// After five points, the last four (12 to 18) average 15.
		assertEquals(15, dv.getBufferedCurrentPosition().x, 1e-9);
		assertEquals(4, dv.getBufferedCurrentPosition().y, 1e-9);
		dv.strokeBuffer.clear();
		assertNull(dv.getBufferedCurrentPosition());

		// only a stroke that was speeding up is drawn on past its end
		assertEquals(7, strokeEnding(dv, 40));
		assertEquals(3, strokeEnding(dv, 12));
	}

	@Test
	public void chalkBoardDrawsWhiteErasesAndClearsToItsGreen() {
		final int green = 0xff00552e;
		// Made outside the window, so it needs a layout before it has a size to draw.
		DrawNoteView2 chalk = new DrawNoteView2(launch());
		chalk.layout(0, 0, 200, 200);
		chalk.setHUTOSA(10);
		// before any colour is chosen the chalk is white
		touch(chalk, MotionEvent.ACTION_DOWN, 50, 50);
		touch(chalk, MotionEvent.ACTION_MOVE, 150, 50);
		touch(chalk, MotionEvent.ACTION_UP, 150, 50);
		// Three pixels above the line's y 50, still inside chalk of thickness 10.
		assertEquals(0xffffffff, pixels(chalk).getPixel(100, 47));

		// the eraser stamps the board's green over what it passes
		chalk.eraser();
		for (int x = 60; x <= 120; x += 20) {
			touch(chalk, x == 60 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 40);
		}
		touch(chalk, MotionEvent.ACTION_UP, 120, 40);
		// The eraser moved from 60 to 120 at y 40, and (105, 50) lies under its stamps.
		assertEquals(green, pixels(chalk).getPixel(105, 50));

		chalk.clearDrawList();
		assertEquals(green, pixels(chalk).getPixel(100, 47));
	}

	/** Buffer size after endStroke, for a stroke whose third point is at x. */
	private static int strokeEnding(DrawNoteView dv, double x) {
		// Resets the buffer, so the count below holds only this stroke's points.
		dv.beginStroke();
		for (Position p : new Position[] { new Position(0, 0, 0), new Position(10, 0, 10), new Position(x, 0, 20) }) {
			dv.strokeBuffer.add(p);
			dv.draw(false);
		}
		dv.endStroke();
		return dv.strokeBuffer.size();
	}
}
