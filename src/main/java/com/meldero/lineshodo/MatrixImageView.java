package com.meldero.lineshodo;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the image to be placed through its image matrix: one finger moves it, two fingers move and
 * scale it about their middle. What it draws stays where the user left it.
 */
public class MatrixImageView extends ImageView {
	private Matrix matrix = new Matrix();
	private int lastFingers;
	private float lastX;
	private float lastY;
	private double lastSpan;

	public MatrixImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Only the first two pointers count; a third finger neither moves nor scales the image.
		int fingers = Math.min(event.getPointerCount(), 2);
		float x = 0;
		float y = 0;
		for (int i = 0; i < fingers; i++) {
			x += event.getX(i) / fingers;
			y += event.getY(i) / fingers;
		}
		// The span is 0 with one finger. The lastSpan > 0 check below keeps two coinciding fingers
		// from dividing by zero.
		double span = (fingers == 2)
				? Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
		// A move is measured against the last event only while the same fingers are down.
		if (action == MotionEvent.ACTION_MOVE && fingers == lastFingers) {
			matrix.postTranslate(x - lastX, y - lastY);
			if (fingers == 2 && lastSpan > 0) {
				float scale = (float) (span / lastSpan);
				// Scaling is about the fingers' midpoint, after the pan. For example, fingers
				// going from 100 to 150 px apart scale the image by 1.5.
				matrix.postScale(scale, scale, x, y);
			}
			setImageMatrix(matrix);
		}
		boolean lifting = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP;
		// After any lift, the next MOVE only re-anchors. Without that, the remaining finger would
		// jump the image to its own position.
		lastFingers = lifting ? 0 : fingers;
		lastX = x;
		lastY = y;
		lastSpan = span;
		return true;
	}
}
