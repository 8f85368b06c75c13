/*
 * Sets the device wallpaper from a picture built from two views. The constructor shows a spinner
 * at once; doInBackground, holding the activity's lock, draws back and then dv into a fresh bitmap
 * on the UI thread at their own positions, scales it by 1 and hands it to WallpaperManager.
 * onPostExecute dismisses the spinner and shows a dialog telling whether the wallpaper was set.
 */
package com.meldero.lineshodo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zalraren.jsWaffle.WaffleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class SetWallTask extends AsyncTask<Param, Void, Bitmap> {

	private WaffleActivity activity;

	private ProgressDialog progressDialog;
	/**
	 * Written on the worker thread and read in onPostExecute; stays false when any step before
	 * setBitmap throws.
	 */
	private boolean done;

	public SetWallTask(WaffleActivity activity){
		this.activity = activity;

		progressDialog  = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.show();

	}

	@Override
	protected Bitmap doInBackground(Param... params) {

		Bitmap resized = null;
		Param para = params[0];
		int sizes_w = para.sizes_w;
		int sizes_h = para.sizes_h;
		DrawNoteView dv = para.dv;
		BackView back = para.back;
		Bitmap bmp =para.bmp;


		// Locking on the activity serialises this work with WebImageTask and goseiImgTask, which
		// also lock on the activity they are given.
		synchronized(activity){
			try{
				// 75 pixels taller than sizes_h; WebImageTask and TehonView work with the same
				// 75-pixel offset.
				Bitmap newImg = Bitmap.createBitmap(sizes_w, sizes_h+75, Bitmap.Config.ARGB_8888);

				Canvas offScreen = new Canvas(newImg);

				// the views are captured on the UI thread, which draws them
				activity.runOnUiThreadAndWait(new Runnable() { public void run() {
					//裏面
					back.setDrawingCacheEnabled(false);
					// Turning the cache off and on discards any stored image, so getDrawingCache
					// renders the view as it is now.
					back.setDrawingCacheEnabled(true);

					Bitmap tmp = Bitmap.createBitmap(back.getDrawingCache());
					Log.e("puzzleview[num].getLeft() ",String.valueOf(back.getLeft()));
					// Drawing at the view's left and top keeps each view in its place in the
					// picture; dv is drawn second, so it covers back.
					offScreen.drawBitmap(tmp, back.getLeft(), back.getTop(), null);
					tmp.recycle();	
					//裏面

					//表面
					dv.setDrawingCacheEnabled(false);
					dv.setDrawingCacheEnabled(true);

					tmp = Bitmap.createBitmap(dv.getDrawingCache());
					Log.e("puzzleview[num].getLeft() ",String.valueOf(dv.getLeft()));
					offScreen.drawBitmap(tmp, dv.getLeft(), dv.getTop(), null);
					tmp.recycle();	
					//表面
				}});

				// The views already stand at their own height: the copy keeps the scale.
				float scaleWidth = ((float) sizes_w) / sizes_w;
				float scaleHeight = ((float) sizes_h) / sizes_h;

				// create a matrix for the manipulation
				Matrix matrix = new Matrix();
				// resize the bitmap
				matrix.postScale(scaleWidth, scaleHeight);
				// With both scales at 1 the result keeps newImg's size.
				resized = Bitmap.createBitmap(newImg, 0, 0, newImg.getWidth(), newImg.getHeight(), matrix,	true);

				WallpaperManager manager= WallpaperManager.getInstance(activity);


				// Any exception is logged, and onPostExecute reports that the wallpaper was not set.
				activity.clearWallpaper();
				manager.clear();
				//bitmapの画像に
				manager.setBitmap(resized);
				done = true;
				//画像クリア
				newImg.recycle();
				// Both bitmaps are recycled only after setBitmap returns; an exception before this
				// point skips it.
				resized.recycle();
			}catch(Exception e){
			   Log.e("Exception", e.toString());
			}

		} //synchronized

		// Always null; the outcome reaches onPostExecute through done.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		Log.e("doInBackground", "onPostExecute");
		progressDialog.dismiss();

		AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
		dlg.setTitle("壁紙");
		dlg.setMessage(done ? "壁紙を設定しました。" : "壁紙を設定できませんでした。");
		dlg.show();
	}

	/** Returns whether the picture was written. */
	public boolean saveToFile(Bitmap bmp)
	{
		// Same storage choice and time-stamped name as DrawNoteView2.saveToFile, but writes the
		// given bitmap and uses the activity's files directory.
		File fout;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			fout = activity.getFilesDir();
		}else{
			fout = new File("/sdcard/DrawNoteK/");
			fout.mkdirs();
		}
		Date d = new Date();
		String fname = fout.getAbsolutePath() + "/";
		fname += String.format("%4d%02d%02d-%02d%02d%02d.png",
				1900 + d.getYear(), d.getMonth() + 1, d.getDate(),
				d.getHours(), d.getMinutes(), d.getSeconds());
		try(FileOutputStream out = new FileOutputStream(fname)){
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}catch (Exception e){
			return false;
		}	  
		return true;
	}

}
