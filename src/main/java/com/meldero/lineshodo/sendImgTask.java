/*
 * Draws the background and handwriting views into a bitmap 75 rows shorter than the given height,
 * saves it as tmp.png and opens a message-image view URI that points at that file. The constructor
 * shows a spinner, doInBackground draws, crops and saves, and onPostExecute closes the spinner,
 * starts the view intent only when fname is set, and then calls activity.doneSend(). fname is the
 * only state the two threads share.
 */
package com.meldero.lineshodo;

import android.app.ProgressDialog;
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

public class sendImgTask extends AsyncTask<Param, Void, Bitmap> {
	
	private WaffleActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * Path of the PNG, or null when nothing was written.
	 */
	private String fname;

	public sendImgTask(WaffleActivity a){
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
		
		// Locks on the activity so that tasks sharing it never draw or write at the same time.
		synchronized(activity) {

		       try{

                   // The canvas is sizes_h-75 rows: a height of 1000 gives 925 rows, and each
                   // view's top is shifted up by 75 below to match.
                   Bitmap destBitmap = Bitmap.createBitmap(sizes_w, sizes_h-75,
                           Bitmap.Config.ARGB_8888);
                   Canvas tempCanvas = new Canvas(destBitmap);

                   // the views are captured on the UI thread, which draws them
                   activity.runOnUiThreadAndWait(new Runnable() { public void run() {
                       Bitmap acquired = null;
                       //背景を描く
                       back.setDrawingCacheEnabled(false);
                       back.setDrawingCacheEnabled(true);
                       acquired = Bitmap.createBitmap(back.getDrawingCache());
                       Log.e("puzzleview[num].getLeft() ",String.valueOf(back.getLeft()));
                       // Shifted up 75: a view whose top is 75 lands on row 0, and anything in the
                       // parent's first 75 rows falls above the canvas and is cut off.
                       tempCanvas.drawBitmap(acquired, back.getLeft(), back.getTop()-75, null);
                       acquired.recycle();

                       //手書きエリアを描く
                       dv.setDrawingCacheEnabled(false);
                       // Off then on rebuilds the cache from the view's current content.
                       dv.setDrawingCacheEnabled(true);
                       acquired = Bitmap.createBitmap(dv.getDrawingCache());
                       Log.e("puzzleview[num].getLeft() ",String.valueOf(dv.getLeft()));
                       tempCanvas.drawBitmap(acquired, dv.getLeft(), dv.getTop()-75, null);
                       // The handwriting gets the same 75-row shift as the background, so the two
                       // layers stay aligned, with the strokes on top.
                       acquired.recycle();
                   }});

                    //等倍で複製
                    float scaleWidth = ((float) sizes_w)/sizes_w;
                    // With sizes_w 720 and sizes_h 1000 both factors are 1, so resizedBitmap keeps
                    // the canvas's 720x925.
                    float scaleHeight = ((float) sizes_h)/sizes_h;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap resizedBitmap = Bitmap.createBitmap(
                            destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(),
                            matrix, true);

                   //保存
                   saveToFile(resizedBitmap);

                   // Both bitmaps are freed only after the file has been written; an exception
                   // above skips this.
                   destBitmap.recycle();
                   resizedBitmap.recycle();

            }catch( Exception e ) {
                 Log.e( "Exception", e.toString() );
            }
		}
		
		// Always null; the URI is built from fname, null when nothing was written.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap img){
		Log.e("doInBackground","onPostExecute");
		progressDialog.dismiss();
		
			// The file path is added as-is after the line scheme prefix; nothing is sent when no
			// file was written.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	                Uri.parse("line://msg/image/file://"+fname)
	                );
			if (fname != null) {
				activity.startActivity(intent);
			}
			// doneSend runs whether or not the intent was started, so the activity hears back
			// after every onPostExecute, including after a failed write.
			activity.doneSend();
	}

	public void saveToFile(Bitmap bmp){
		File root;
        String state = Environment.getExternalStorageState();
        // Without mounted external storage the app's files directory is used; otherwise lineshodo
        // on the card is used, and it is created when missing.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            root = activity.getFilesDir();
        }else{
            root = new File("/sdcard/lineshodo/");
            root.mkdirs();
        }
        Date d = new Date();
    	fname = root.getAbsolutePath() + "/";
    	// The name is fixed, so each send overwrites the previous file.
    	fname += "tmp.png";
    	
    	try(FileOutputStream out = new FileOutputStream(fname)){
    		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    		out.flush();
    		out.close();
    	}catch(Exception e){
    		// A failed write clears fname, and onPostExecute then starts nothing.
    		fname = null;
    	}
	}
	
	
}
