/*
 * Draws the background and handwriting views into a sizes_w by sizes_h bitmap, stretches it
 * vertically by 75 rows, saves it as tmp.png and hands the file to the jigsaw activity named in
 * the intent. When that activity cannot be started, a dialog offers to open its store page
 * instead. The constructor shows the spinner, doInBackground draws and saves, and onPostExecute
 * launches. fname carries the saved path between the two threads, and a null value ends
 * onPostExecute right after the spinner closes.
 */
package com.meldero.lineshodo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class sendPuzzleTask extends AsyncTask<Param, Void, Bitmap> {
	
	private WaffleActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * Saved path; null both before a successful write and after a failed one.
	 */
	private String fname;

	public sendPuzzleTask(WaffleActivity a){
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
		
		// Uses the activity as the lock, so tasks sharing it build and save their images one at a
		// time.
		synchronized(activity) {
			
			float scaleWidth = ((float) sizes_w)/sizes_w;
		    // The cast applies to sizes_h before 75 is added, so the sum is a float: sizes_h 1000
		    // gives 1075/1000 = 1.075, while scaleWidth is 1.
		    float scaleHeight = ((float) sizes_h+75)/sizes_h;
		    // マトリックスを生成
		       try{
		    	   Matrix matrix = new Matrix();
		    	   matrix.postScale(scaleWidth, scaleHeight);
		    	   // The canvas is exactly sizes_w by sizes_h; views are placed at their own
		    	   // left/top offsets, and anything past those bounds is clipped.
		    	   Bitmap destBitmap = Bitmap.createBitmap(sizes_w, sizes_h,
					Bitmap.Config.ARGB_8888);
		    		Canvas tempCanvas = new Canvas(destBitmap);
		    		
		    		   // the views are captured on the UI thread, which draws them
		    		   activity.runOnUiThreadAndWait(new Runnable() { public void run() {
			    		   Bitmap acquired = null;
			    		   back.setDrawingCacheEnabled(false);
			    			// Disabling and then re-enabling the cache forces a fresh capture of
			    			// the background.
			    			back.setDrawingCacheEnabled(true);
			    			acquired = Bitmap.createBitmap(back.getDrawingCache());
			    			Log.e("puzzleview[num].getLeft() ",String.valueOf(back.getLeft()));
			    			tempCanvas.drawBitmap(acquired, back.getLeft(), back.getTop(), null);
			    			acquired.recycle();
		    			

			    			dv.setDrawingCacheEnabled(false);
			    			// The handwriting is captured and drawn after the background so the
			    			// strokes sit on top.
			    			dv.setDrawingCacheEnabled(true);
			    			acquired = Bitmap.createBitmap(dv.getDrawingCache());
			    			Log.e("puzzleview[num].getLeft() ",String.valueOf(dv.getLeft()));
			    			tempCanvas.drawBitmap(acquired, dv.getLeft(), dv.getTop(), null);
			    			acquired.recycle();
		    		   }});
		    		
		    			// With the 1.075 factor a 720x1000 canvas becomes 720x1075; passing true
		    			// filters the stretched pixels.
		    			Bitmap resizedBitmap = Bitmap.createBitmap(
		    					destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(),
		    					matrix, true);

		    		
		    		saveToFile(resizedBitmap);
		    		
		    		
					// Both bitmaps are recycled only after saveToFile has returned; an exception
					// above skips this step.
					destBitmap.recycle();
					resizedBitmap.recycle();
					
		    	}catch( Exception e ) {
		            Log.e( "Exception", e.toString() );
		         }
		}

		// Always null; onPostExecute uses fname, null when nothing was written.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap img){
		Log.e("doInBackground","onPostExecute");
		progressDialog.dismiss();
		if (fname == null) {
			return;
		}

        // The launch sits inside try so that a failure, such as no matching activity being
        // installed, leads to the store prompt below.
        try {
                Intent intent = new Intent();
                intent.setClassName("com.meldero.jigsaw", "com.meldero.jigsaw.jigsaw");
                // 取得するファイルの指定
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+fname));
                // 読み取り権限をつける
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 新しいタスクとして起動
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
        } catch (Exception e) {
                //失敗したよ
                AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle("アラート");
                alertDialogBuilder.setMessage("「ジグソーパズル」アプリが必要です。Google Playサイトへ遷移しますか？");
                alertDialogBuilder.setPositiveButton("はい",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                                //ジグソーパズル
                                Uri uri = Uri.parse("market://details?id=com.meldero.jigsaw");
                                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                                activity.startActivity(it);

                        }
                });
                alertDialogBuilder.setNegativeButton("キャンセル",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                                //キャンセルの時は何もしない。
                        }
                });
                // The back key can also close the prompt, and then nothing is opened.
                alertDialogBuilder.setCancelable(true);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
        }
	}

	/**
	 * Writes to shodoroid when external storage is mounted, otherwise to the app's files; fname is
	 * null when the write failed.
	 */
	public void saveToFile(Bitmap bmp){
		File root;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            root = activity.getFilesDir();
        }else{
            // Without mounted external storage the app's files directory is used; otherwise
            // shodoroid on the card is used, and mkdirs creates it when absent.
            root = new File("/sdcard/shodoroid/");
            root.mkdirs();
        }
        Date d = new Date();
    	fname = root.getAbsolutePath() + "/";
    	// This is the same fixed path that puzzleTask writes, so either task overwrites the
    	// other's image.
    	fname += "tmp.png";
    	
    	try(FileOutputStream out = new FileOutputStream(fname)){
    		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    		out.flush();
    		out.close();
    	}catch(Exception e){
    		// A failed open or write sets fname to null, which makes onPostExecute return before
    		// any launch.
    		fname = null;
    	}
	}
	
	
}
