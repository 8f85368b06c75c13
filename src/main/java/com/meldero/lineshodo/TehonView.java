/*
 * A view showing its own bitmap, remade at each size change, into which setTehon draws a picture
 * and clearBack wipes it to transparent. Both need onSizeChanged to have run, and neither calls
 * invalidate, so the screen changes on the next redraw.
 */
package com.meldero.lineshodo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public class TehonView extends View  {
	private Bitmap bmp;
	private Bitmap icon;
	private Bitmap tehon;
	private Canvas backCanvas;

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		Log.e("onSizeChanged", "onSizeChanged");
	    super.onSizeChanged(width, height, oldw, oldh);
	    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    backCanvas = new Canvas(bmp);

	}
	public void setTehon(Bitmap tehon, int sizes_w, int sizes_h){
		this.tehon = tehon;
		Log.e("sizes_w", String.valueOf(sizes_w));

		Paint paint = new Paint();
	    Rect src = new Rect(0, 0, tehon.getWidth(), tehon.getHeight());
	    // The whole picture is stretched without keeping its aspect ratio; for sizes 720 by 1280
	    // the target is 720 by 1205.
	    Rect dst = new Rect(0, 0, sizes_w, sizes_h-75);

	    
		Log.e("sizes_w", String.valueOf(sizes_w));
		Log.e("sizes_h", String.valueOf(sizes_h));

        backCanvas.drawBitmap(tehon, src, dst, paint);
 
	}
	public void clearBack(){
	  // CLEAR mode sets every pixel to transparent rather than painting over them.
	  backCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
	}
	
	public TehonView(Context context) {
		super(context);
	}
	@Override
	  public void onDraw(Canvas canvas) {
	    canvas.drawBitmap(bmp, 0, 0, null);
	  }


}
