/*
 * Draws the background view and the handwriting view into one bitmap off the UI thread, sets that
 * bitmap as the home-screen wallpaper, writes it to tmp.png and hands the file to the activity
 * named in the intent. The constructor shows a spinner at once, doInBackground composes, sets the
 * wallpaper and saves, and onPostExecute closes the spinner and starts the activity. The two steps
 * run on different threads and share only fname, which saveToFile sets and onPostExecute reads; a
 * null fname there stops the launch.
 */
package com.meldero.lineshodo;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zalraren.jsWaffle.WaffleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class puzzleTask extends AsyncTask<Param, Void, Bitmap> {
	
	private WaffleActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * Path of the written PNG; null until saveToFile succeeds, and set back to null when the write
	 * throws.
	 */
	private String fname;

	public puzzleTask(WaffleActivity a){
		activity = a;
		progressDialog = new ProgressDialog(a);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(true);
        // The dialog is shown from the constructor, so the task has to be built on the UI thread;
        // cancelling it only hides the spinner, and the task keeps running.
        progressDialog.show();
	}
	@Override
	protected Bitmap doInBackground(Param... params) {
		Param param=params[0];

		int sizes_w=param.sizes_w;
		int sizes_h=param.sizes_h;
		DrawNoteView dv=param.dv;
		BackView back=param.back;
		Bitmap bmp=param.bmp;

		// Locks on the activity so that tasks sharing it compose and save one at a time; the lock
		// stays held while the UI thread does the capture.
		synchronized(activity) {

		       try{

                   // Leaves 75 extra rows below sizes_h: sizes_w 720 and sizes_h 1000 give a
                   // 720x1075 canvas, and each view is drawn at its own left/top offset inside it.
                   Bitmap destBitmap = Bitmap.createBitmap(sizes_w, sizes_h+75,
                           Bitmap.Config.ARGB_8888);
                   Canvas tempCanvas = new Canvas(destBitmap);

                   // the views are captured on the UI thread, which draws them
                   activity.runOnUiThreadAndWait(new Runnable() { public void run() {
                       Bitmap acquired = null;
                       //背景を描く
                       back.setDrawingCacheEnabled(false);
                       // Turning the cache off discards the old one, so the getDrawingCache below
                       // rebuilds it from what the view shows now.
                       back.setDrawingCacheEnabled(true);
                       // The cache is copied so the canvas draws from a bitmap this code owns; the
                       // copy is recycled as soon as it has been drawn.
                       acquired = Bitmap.createBitmap(back.getDrawingCache());
                       Log.e("puzzleview[num].getLeft() ",String.valueOf(back.getLeft()));
                       tempCanvas.drawBitmap(acquired, back.getLeft(), back.getTop(), null);
                       acquired.recycle();

                       //手書きエリアを描く
                       dv.setDrawingCacheEnabled(false);
                       dv.setDrawingCacheEnabled(true);
                       acquired = Bitmap.createBitmap(dv.getDrawingCache());
                       Log.e("puzzleview[num].getLeft() ",String.valueOf(dv.getLeft()));
                       // The handwriting is drawn after the background so the strokes land on top
                       // of it.
                       tempCanvas.drawBitmap(acquired, dv.getLeft(), dv.getTop(), null);
                       acquired.recycle();
                   }});

                   //拡大縮小
                   // The views already stand at their own height: the copy keeps the scale.
                   float scaleWidth = ((float) sizes_w)/sizes_w;
                   float scaleHeight = ((float) sizes_h)/sizes_h;
                   // Both factors are 1 (720/720, 1000/1000), so the matrix is identity and
                   // resizedBitmap is a same-size copy of the 720x1075 canvas.
                   Matrix matrix = new Matrix();
                   matrix.postScale(scaleWidth, scaleHeight);
                   Bitmap resizedBitmap = Bitmap.createBitmap(
                           destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(),
                           matrix, true);

                   //ホーム画面に壁紙を設定
                   WallpaperManager wpm = WallpaperManager.getInstance(activity);
                   activity.clearWallpaper();
                   // Both clear calls run before setBitmap, so the new image goes onto a reset
                   // wallpaper.
                   wpm.clear();
                   wpm.setBitmap(resizedBitmap);

                    //保存
                    saveToFile(resizedBitmap);

                    // If any step above throws, control goes to the catch, these recycles are
                    // skipped and fname stays null unless saveToFile already ran.
                    destBitmap.recycle();
                    resizedBitmap.recycle();

            }catch( Exception e ) {
                 Log.e( "Exception", e.toString() );
            }
		}

		// Always null; onPostExecute reads the path from fname instead of its argument, null when
		// nothing was written.
		return null;
	}

	/**
	 * Runs on the UI thread after doInBackground; hands on nothing when fname is null.
	 */
	@Override
	protected void onPostExecute(Bitmap img){

		Log.e("doInBackground","onPostExecute");
		progressDialog.dismiss();
		if (fname == null) {
			return;
		}
		

        Intent intent = new Intent();
        intent.setClassName("com.meldero.jigsaw", "com.meldero.jigsaw.jigsaw");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fname));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 新しいタスクとして起動
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
		

	}

	/**
	 * Writes bmp as PNG and records the path in fname, or null when the write failed.
	 */
	public void saveToFile(Bitmap bmp){
		File root;
        String state = Environment.getExternalStorageState();
        // Without mounted external storage the PNG goes to the app's private files directory;
        // otherwise it goes to shodoroid on the card, whose folders mkdirs creates when they are
        // missing.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            root = activity.getFilesDir();
        }else{
            root = new File("/sdcard/shodoroid/");
            root.mkdirs();
        }
        Date d = new Date();
    	fname = root.getAbsolutePath() + "/";
    	// The name is fixed, so each run overwrites the previous image.
    	fname += "tmp.png";
    	
    	try(FileOutputStream out = new FileOutputStream(fname)){
    		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    		out.flush();
    		out.close();
    	}catch(Exception e){
    		// When the open or the write fails, fname is cleared, and onPostExecute reads that as
    		// nothing to launch.
    		fname = null;
    	}
	}
	
	
}
