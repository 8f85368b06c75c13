/*
 * Shows a spinner, then in the background, holding the activity's lock, draws the Param's
 * MatrixImageView's drawing cache into an off-screen bitmap of the given size on the UI thread and
 * recycles that bitmap. onPostExecute dismisses the spinner and removes the same view through the
 * activity's removeView.
 */
package com.meldero.lineshodo;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;

import com.zalraren.jsWaffle.WaffleActivity;

public class goseiImgTask extends AsyncTask<Param, Void, Bitmap> {

	private WaffleActivity activity;

	private ProgressDialog progressDialog;
	private DrawNoteView dv;
	private MatrixImageView mv;
	
	
	public goseiImgTask(WaffleActivity activity){
		this.activity = activity;
		progressDialog  = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	protected Bitmap doInBackground(Param... params) {

		Param para = params[0];
		int sizes_w = para.sizes_w;
		int sizes_h = para.sizes_h;
		dv = para.dv;
		mv = para.iv;
		
		
		synchronized(activity){
			try{
				Bitmap newImg = Bitmap.createBitmap(sizes_w, sizes_h, Bitmap.Config.ARGB_8888);
				Canvas offScreen = new Canvas(newImg);

				// the view is captured on the UI thread, which draws it
				activity.runOnUiThreadAndWait(new Runnable() { public void run() {
					//裏面
					mv.setDrawingCacheEnabled(false);
					// Toggling the cache drops any stored image, so getDrawingCache renders mv
					// afresh.
					mv.setDrawingCacheEnabled(true);

					Bitmap tmp = Bitmap.createBitmap(mv.getDrawingCache());

					offScreen.drawBitmap(tmp, 0, 0, null);
					tmp.recycle();	
				}});

				//画像クリア
				newImg.recycle();
			}catch(Exception e){
			   Log.e("Exception", e.toString());
			}

		} //synchronized

		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		Log.e("doInBackground", "onPostExecute");
		progressDialog.dismiss();

		Log.e("doInBackground", String.valueOf(mv.getTop()));
		// This runs even when the capture threw, since the catch lets doInBackground return
		// normally.
		activity.removeView(mv);
	}

}
