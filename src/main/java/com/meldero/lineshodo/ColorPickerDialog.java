/*
 * Keeps the listener and the current colour from its constructor, then in onCreate shows a
 * ColorView sized at one square cell per entry of COLORS. The view draws every swatch and frames
 * the one equal to the current colour. On a finger lift it turns the x position into a cell index,
 * stores and reports that colour, and dismisses the dialog.
 */
package com.meldero.lineshodo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of ink colours on white; the one touched goes to the listener and the dialog closes. The
 * current colour is framed.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * The order of this table is the order on screen, so touch index 1 picks 0xffd03020.
	 */
	private static final int[] COLORS = { Color.BLACK, 0xffd03020, 0xff2040b0, 0xff208040,
			0xff803090, 0xffc08000 };

	private OnColorChangedListener listener;
	private int color;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.color = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("色");
		setContentView(new ColorView(getContext()));
	}

	private class ColorView extends View {
		private Paint paint = new Paint();
		private int cell;

		ColorView(Context c) {
			super(c);
			// 48 density-independent pixels, so at density 2 a cell is 96 px.
			cell = (int) (48 * c.getResources().getDisplayMetrics().density);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(cell * COLORS.length, cell);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < COLORS.length; i++) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(COLORS[i]);
				canvas.drawRect(i * cell + 4, 4, (i + 1) * cell - 4, cell - 4, paint);
				// Needs an exact int match, so an initial colour that is not in the table gets no
				// frame.
				if (COLORS[i] == color) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(3);
					paint.setColor(Color.DKGRAY);
					canvas.drawRect(i * cell + 1, 1, (i + 1) * cell - 1, cell - 1, paint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The cast applies to getX before the division: x 150.7 with a 96 px cell gives
				// 150 / 96 = 1.
				int i = (int) event.getX() / cell;
				if (i >= 0 && i < COLORS.length) {
					color = COLORS[i];
					listener.colorChanged(color);
					dismiss();
				}
			}
			// The view consumes every event, ACTION_DOWN included, which is what lets the later
			// ACTION_UP reach it.
			return true;
		}
	}
}
