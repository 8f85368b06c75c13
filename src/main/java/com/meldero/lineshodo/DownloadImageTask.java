/*
 * Downloads an image on a background thread, scales it to fit the screen and hands the result to
 * the activity. The constructor records the target box as the display width by the display height
 * minus 75. doInBackground fetches the first URL argument and resizes the image to fit that box
 * while keeping its aspect ratio. onPostExecute passes the result to setImageBitmap only when it
 * is non-null.
 */
package com.meldero.lineshodo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import com.zalraren.jsWaffle.WaffleActivity;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private WaffleActivity activity;
    private int sizes_w;
    private int sizes_h;

    public DownloadImageTask(WaffleActivity activity) {
        this.activity = activity;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        sizes_w = display.getWidth();
        sizes_h = display.getHeight() - 75;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Tasks that share one activity lock the same object, so their downloads and scaling run
        // one at a time.
        synchronized (this.activity) {
            Bitmap bm = null;
            try {
                String str_url = params[0];
                URL imageUrl = new URL(str_url);
                InputStream imageIs = imageUrl.openStream();
                bm = BitmapFactory.decodeStream(imageIs);
                imageIs.close();
                int w = bm.getWidth();
                int h = bm.getHeight();
                // The smaller ratio keeps the whole image inside the box and enlarges smaller
                // images. For example, 2000x1000 in a 1000x1000 box gives min(0.5, 1.0) = 0.5, so
                // the result is 1000x500.
                float scale = Math.min((float) sizes_w / w, (float) sizes_h / h);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
            } catch (Exception e) {
                // Any failure ends here and returns null, so the activity is left unchanged. This
                // includes data that doesn't decode, where bm is null and getWidth throws.
                bm = null;
            }
            return bm;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            this.activity.setImageBitmap(result);
        }
    }
}
