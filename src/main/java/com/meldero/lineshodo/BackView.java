/*
 * Keeps an offscreen bitmap the size of the view and copies it to the screen on each draw.
 * onSizeChanged must run before setHanshi or clearBack, because it creates the bitmap and canvas
 * that both of them paint into. setHanshi tiles a bitmap over a rectangle that starts at the
 * origin, and clearBack wipes everything.
 */
package com.meldero.lineshodo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

public class BackView extends View {

    private Bitmap bmp;
    private Bitmap back;
    private Canvas backCanvas;
    private Bitmap icon;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e("onSizeChanged", "onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
        // Each resize replaces the bitmap, so anything painted earlier is lost and the surface
        // starts again as opaque white.
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // ビットマップ作成
        backCanvas = new Canvas(bmp); // キャンバスにビットマップ付与
        backCanvas.drawColor(0xffffffff);
        this.icon = BitmapFactory.decodeResource(getResources(), R.drawable.back);
    }

    public void setHanshi(Bitmap back, int sizes_w, int sizes_h) {
        this.back = back;
        Log.e("sizes_w", String.valueOf(sizes_w));
        Paint paint = new Paint();
        // REPEAT on both axes tiles the source, so a 100x100 tile covering a 300x200 rectangle is
        // laid out as a 3x2 grid.
        Shader s = new BitmapShader(back, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(s);
        Rect dst = new Rect(0, 0, sizes_w, sizes_h);
        backCanvas.drawRect(dst, paint);
    }

    public void clearBack() {
        // CLEAR mode zeroes every pixel, alpha included, so whatever lies behind the view shows
        // through.
        backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    // コンストラクタ
    public BackView(Context context) {
        super(context);
    }

    // 描画
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(bmp, 0, 0, null);
    }
}
