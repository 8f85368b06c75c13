/*
 * Draws the background and handwriting views into one bitmap off the UI thread, saves it as a
 * timestamped PNG and tells the user where it went. The constructor shows a spinner,
 * doInBackground draws the views and calls saveToFile, and onPostExecute closes the spinner, has
 * the media scanner index the file and shows a dialog that names the path or reports the failure.
 * fname is the only state that passes from the worker step to the UI step.
 */
package com.meldero.lineshodo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zalraren.jsWaffle.WaffleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class saveImgTask extends AsyncTask<Param, Void, Bitmap> {
	
	private WaffleActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * Saved path; it starts null, so a failure before saveToFile also reads as nothing saved.
	 */
	private String fname;

	public saveImgTask(WaffleActivity a){
		activity = a;
		progressDialog = new ProgressDialog(a);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(true);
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
		
		// The activity is the lock, so tasks that share it draw and write one after another.
		synchronized(activity) {

	       try{

               // The canvas is 75 rows taller than sizes_h: a height of 1000 gives 1075 rows, and
               // the views sit at their own left/top offsets.
               Bitmap destBitmap = Bitmap.createBitmap(sizes_w, sizes_h+75,
                       Bitmap.Config.ARGB_8888);
               Canvas tempCanvas = new Canvas(destBitmap);

               // the views are captured on the UI thread, which draws them
               activity.runOnUiThreadAndWait(new Runnable() { public void run() {
                   Bitmap acquired = null;
                   //背景を描く
                   back.setDrawingCacheEnabled(false);
                   // Off then on drops the stale cache, so getDrawingCache captures the view as it
                   // is now.
                   back.setDrawingCacheEnabled(true);
                   acquired = Bitmap.createBitmap(back.getDrawingCache());
                   Log.e("puzzleview[num].getLeft() ",String.valueOf(back.getLeft()));
                   tempCanvas.drawBitmap(acquired, back.getLeft(), back.getTop(), null);
                   acquired.recycle();

                   //手書きエリアを描く
                   dv.setDrawingCacheEnabled(false);
                   dv.setDrawingCacheEnabled(true);
                   acquired = Bitmap.createBitmap(dv.getDrawingCache());
                   Log.e("puzzleview[num].getLeft() ",String.valueOf(dv.getLeft()));
                   // Drawn second, so the handwriting layer covers the background.
                   tempCanvas.drawBitmap(acquired, dv.getLeft(), dv.getTop(), null);
                   acquired.recycle();
               }});

               //拡大縮小
               // The views already stand at their own height: the copy keeps the scale.
               float scaleWidth = ((float) sizes_w)/sizes_w;
               float scaleHeight = ((float) sizes_h)/sizes_h;
               // sizes_w/sizes_w and sizes_h/sizes_h are both 1, so the copy keeps the canvas
               // size, for example 720x1075.
               Matrix matrix = new Matrix();
               matrix.postScale(scaleWidth, scaleHeight);
               Bitmap resizedBitmap = Bitmap.createBitmap(
                       destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(),
                       matrix, true);

                //保存
                saveToFile(resizedBitmap);

                // These are recycled only after saveToFile has finished writing resizedBitmap; an
                // exception above skips them.
                destBitmap.recycle();
                resizedBitmap.recycle();

            }catch( Exception e ) {
                 Log.e( "Exception", e.toString() );
            }
		}
		
		// Always null; the dialog takes the path from fname, null when nothing was saved.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap img){
		Log.e("doInBackground","onPostExecute");
		progressDialog.dismiss();

        if (fname != null) {
            // the gallery learns of the new picture
            MediaScannerConnection.scanFile(activity, new String[] { fname }, null, null);
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle("保存");
        dlg.setMessage(fname == null ? "保存できませんでした。" : fname+"に保存しました。");
        dlg.show();

	}

	/**
	 * Writes to lineshodo on mounted external storage, otherwise to the app's files; fname is null
	 * when the write failed.
	 */
	public void saveToFile(Bitmap bmp){
		File root;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            root = activity.getFilesDir();
        }else{
            root = new File("/sdcard/lineshodo/");
            // mkdirs creates the folder chain when it is missing and changes nothing when it
            // exists.
            root.mkdirs();
        }
        Date d = new Date();
    	// getAbsolutePath drops the trailing slash ("/sdcard/lineshodo"), so this slash adds the
    	// separator; the name that follows has whole-second resolution, so a save at 09:05:03 ends
    	// in -090503.png and two saves in the same second write the same file.
    	fname = root.getAbsolutePath() + "/";
        // getMonth() は 0 始まり
        fname +=String.format("%4d%02d%02d-%02d%02d%02d.png",d.getYear()+1900, d.getMonth()+1, d.getDate(), 
        		d.getHours(), d.getMinutes(), d.getSeconds());

        // try-with-resources closes the stream on both the success path and the failure path.
        try(FileOutputStream out = new FileOutputStream(fname)){
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
        }catch(Exception e){
            // A null fname makes onPostExecute skip the media scan and show the failure message.
            fname = null;
        }
	}
	
	
}
