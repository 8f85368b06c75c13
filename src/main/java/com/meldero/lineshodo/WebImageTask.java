/*
 * Downloads an image from a URL in the background, scales it to fit the display area measured in
 * the constructor, and gives it with the request's type to the activity's setWebBitmap. Any
 * failure yields null, and onPostExecute then does nothing.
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

public class WebImageTask extends AsyncTask<Param, Void, Bitmap> {

	private WaffleActivity activity;
	private String type;
	private int sizes_w;
	private int sizes_h;

	public WebImageTask(WaffleActivity activity){
		this.activity = activity;
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);	      
		Display disp  = wm.getDefaultDisplay();
		sizes_w  = disp.getWidth();
		// The height leaves out 75 pixels, the same offset TehonView and SetWallTask work with.
		sizes_h  = disp.getHeight()-75;

	}

	@Override
	protected Bitmap doInBackground(Param... params) {
		Bitmap resized = null;
		URL imageUrl = null;
		synchronized(activity){	
		try {
			Param para = params[0];
			String str_url = para.url;
			// type is kept in a field because onPostExecute needs it alongside the result.
			type = para.type;
			
			imageUrl = new URL(str_url);
			InputStream imageIs = imageUrl.openStream();
			// decodeStream returns null for data it cannot decode; getHeight then throws and the
			// catch yields null.
			Bitmap bm = BitmapFactory.decodeStream(imageIs);
			imageIs.close();
			//Matrixオブジェクトを定義する
			Matrix matrix = new Matrix();
			int height = bm.getHeight();
			int width = bm.getWidth();
			float wscale  = (float)sizes_w/width;
			float hscale  = (float)sizes_h/height;
			float scale;
			// scale takes the smaller ratio so the image fits inside both limits.
			if(wscale > hscale){
				scale = hscale;
			}else{
				scale = wscale;				
			}
			// For a 1000 by 500 image on a 720 by 1205 area, wscale is 0.72 and hscale 2.41, so
			// 0.72 gives 720 by 360. Smaller images are enlarged, as scale can exceed 1.
			matrix.postScale(scale, scale);
			resized = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,	true);
			
			
		} catch (Exception e) {
			resized = null;
		}
		}

		return resized;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
            activity.setWebBitmap(result, type);

		}
	}

}
