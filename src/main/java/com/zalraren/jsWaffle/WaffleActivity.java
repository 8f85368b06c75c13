/*
 * Hosts a drawing screen built from stacked views over a WebView that runs bundled HTML pages with
 * Java objects exposed to their JavaScript. onCreate measures the display, builds the root layout
 * with the web view and two banner ad views, registers the plugins, loads the start page, and then
 * init() stacks the background, tehon and drawing views and the button bars on top. Buttons, the
 * toolbtn list and the options menu all lead to the same actions: picking colour or thickness,
 * clearing, picking a gallery image, or handing a Param of sizes and views to background tasks.
 * While a picked image waits for keteibtn, every other action is refused. Page-driven methods such
 * as selectHanshi and selectTehon load a bitmap, hide the web view and post redraws through
 * handlers so that views change on the UI thread.
 */
package com.zalraren.jsWaffle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.meldero.lineshodo.BackView;
import com.meldero.lineshodo.ColorPickerDialog;
import com.meldero.lineshodo.DownloadImageTask;
import com.meldero.lineshodo.DrawNoteView;
import com.meldero.lineshodo.MatrixImageView;
import com.meldero.lineshodo.Param;
import com.meldero.lineshodo.R;
import com.meldero.lineshodo.SetWallTask;
import com.meldero.lineshodo.SpotPlugin;
import com.meldero.lineshodo.TehonView;
import com.meldero.lineshodo.WebImageTask;
import com.meldero.lineshodo.goseiImgTask;
import com.meldero.lineshodo.saveImgTask;
import com.meldero.lineshodo.sendImgTask;
import com.meldero.lineshodo.sendPuzzleTask;
import com.zalraren.jsWaffle.model.IWafflePlugin;
import com.zalraren.jsWaffle.model.WaffleFlags;
import com.zalraren.jsWaffle.model.WafflePluginManager;
import com.zalraren.jsWaffle.plugins.ABasicPlugin;
import com.zalraren.jsWaffle.plugins.AccelPlugin;
import com.zalraren.jsWaffle.plugins.ContactPlugin;
import com.zalraren.jsWaffle.plugins.DatabasePlugin;
import com.zalraren.jsWaffle.plugins.DevInfoPlugin;
import com.zalraren.jsWaffle.plugins.GPSPlugin;
import com.zalraren.jsWaffle.plugins.IntentPlugin;
import com.zalraren.jsWaffle.plugins.StoragePlugin;
import com.zalraren.jsWaffle.utils.DialogHelper;
import com.zalraren.jsWaffle.utils.IntentHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;

import jp.co.cayto.appc.sdk.android.AppC;
import jp.co.cyberagent.AMoAdView;

public class WaffleActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds the version number of the web bridge as a double.
	 */
	public static double WAFFLE_VERSION = 1.182;
	/**
	 * Set in onCreate to the running activity, so code without a reference to it can still reach
	 * it.
	 */
	public static WaffleActivity mainInstance = null;
	public static String LOG_TAG = "jsWaffle"; 
	
	/**
	 * Item ids that onOptionsItemSelected matches against MenuItem.getItemId(); they run 0 to 14
	 * and must stay distinct for the switch to compile.
	 */
	private static final int SELECT_COLOR = 0;
	private static final int HUTOSA = 1;
	private static final int MENU_CLEAR = 2;
	private static final int MENU_SAVE = 3;
	private static final int WALL = 4;
	private static final int SEND = 5;
	private static final int ERASER = 6;
	private static final int GALLERY = 7;
	private static final int KETEI = 8;
	private static final int TEHON = 9;
	private static final int HANSHI = 10;
	private static final int PUZZLE = 11;
	private static final int TEHON2 = 12;
	private static final int TEHONCLEAR = 13;
	private static final int HANSHICLEAR = 14;

	/**
	 * Created by showDialog and dismissed by closeDialog; each showDialog replaces it, so only the
	 * newest spinner can be closed.
	 */
	private ProgressDialog progressDialog;
	private Bitmap bit;
	private Bitmap hbit;

	private RelativeLayout rl;
	private Button keteibtn;
	private ImageButton toolbtn;
	private ImageButton linebtn;
	/**
	 * Set by goTOP and goTOP2; decides whether toolbtn is raised after a colour change and shown
	 * again in doneSend.
	 */
	private boolean toolFlg = false;
	private boolean putimg;
	private boolean hanshi;
	/**
	 * Both handlers are made while the activity is constructed on the main thread, so their posted
	 * runnables run on the UI thread.
	 */
	Handler handler2 = new Handler();
	Handler handler3 = new Handler();
	private DrawNoteView drawview;
	private TehonView tehon;
	private MatrixImageView iv;
	private BackView im;
	private AdView adView;
	private AMoAdView amoview;
	private ColorPickerDialog mColorPickerDialog;
	private SpotPlugin plug;  
	private TextView seekText;
	private SeekBar seekbar;
	private View seekView;
	private SharedPreferences sp;
	private Button clearBtn;
	private Button colorBtn;
	private Button hutosaBtn;
	private Button imgBtn;
	private Button paperBtn;
	private AdRequest request;
	private AppC mAppC;
	public String num = "";
	public String type = "";
	/**
	 * Holds the last message passed to log_error.
	 */
	public String last_error_str = "";
	

	
	/**
	 * Display size in pixels, read in onCreate before any view is built; every layout size and
	 * position is derived from it.
	 */
	private int sizes_w;
	private int sizes_h;
	
	/**
	 * Cancelable spinner shown while an image loads; closeDialog later dismisses it.
	 */
	private void showDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	/**
	 * Requires that showDialog ran first, since progressDialog is null until then.
	 */
	private void closeDialog(){
		progressDialog.dismiss();
	}
	public void setImageBitmap(Bitmap bitmap){

		closeDialog();
	}
	public void setHanshiBitmap(Bitmap hbit){
		// Clears hanshi and gives the bitmap to drawview with the full display size; onCreate
		// reaches this through drawview.post for the "4" case.
		Log.e("setHanshiBitmap",String.valueOf(sizes_w));
		hanshi = false;
		drawview.setBack(hbit,sizes_w,sizes_h);
	}
	/**
	 * Needs root and the display size already set, so onCreate calls it after buildMainView.
	 * Taking sizes_h = 1280, the canvas views start at 75 and are 1280 - 225 - 110 = 945 tall, the
	 * button bar starts at 1280 - 150 - 110 = 1020, linebtn starts at 1095, and the lower ad area
	 * starts at 1170.
	 */
	public void init(){
		Log.e("pass","pass");
		putimg = false;
		
		rl = new RelativeLayout(this);
		im = new BackView(this);
		im.setBackgroundColor(Color.WHITE);
		LayoutParams params0 = new LayoutParams(sizes_w, sizes_h-barHeight*3-amoadHeight);
		params0.leftMargin = 0;
		params0.topMargin = barHeight;
		// im, tehon and drawview share one rectangle and are added in this order, so drawview is
		// drawn on top and receives touches first.
		root.addView(im, params0);
		
		tehon = new TehonView(this);
		LayoutParams params01 = new LayoutParams(sizes_w, sizes_h-barHeight*3-amoadHeight);
		params01.leftMargin = 0;
		params01.topMargin = barHeight;
		root.addView(tehon, params01);
		
		
		drawview = new DrawNoteView(this);
		
		LayoutParams params = new LayoutParams(sizes_w, sizes_h-barHeight*3-amoadHeight);
		params.leftMargin = 0;
		params.topMargin = barHeight;
		
		root.addView(drawview, params);
		// The picked colour goes to drawview, which is then raised. Raising it would cover
		// toolbtn, so toolbtn is raised again when toolFlg says it is in use.
		mColorPickerDialog = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
            public void colorChanged(int color) {
            	
            	drawview.setColor(color);
            	drawview.bringToFront();
        		if(toolFlg){
	        		toolbtn.bringToFront();
        		}
        		Log.e("selectColor", String.valueOf(color));
            }
        },
        Color.BLACK
    );
		
		seekText = (TextView) findViewById(R.id.TextView00);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// seekView is inflated once and shared by every thickness dialog that setHUTOSA builds.
		seekView = inflater.inflate(R.layout.dialog,
                (ViewGroup)findViewById(R.id.layout));
		seekText = (TextView) seekView.findViewById(R.id.TextView00);
		seekbar = (SeekBar) seekView.findViewById(R.id.dialog);
		// Thickness runs from 0 to 80 and starts at 30; the label follows each change.
		seekbar.setMax(80);
		seekbar.setProgress(30);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {
	
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
	
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.e("progress",String.valueOf(progress));
				seekText.setText(String.valueOf(progress));
			}				
		});
		
		// toolbtn is a 70 by 70 button at the top right corner; with sizes_w = 720 its left margin
		// is 650.
		LayoutParams params3 = new LayoutParams(70,70);
		toolbtn = new ImageButton(this);
		toolbtn.setImageResource(R.drawable.icon);
		params3.leftMargin = sizes_w-70;
		params3.topMargin = 0;
		toolbtn.setOnClickListener(this);
		root.addView(toolbtn,params3);
		
		linebtn = new ImageButton(this);
		linebtn.setImageResource(R.drawable.line);
	
		linebtn.setOnClickListener(this);
		
		linebtn.setBackgroundColor(Color.parseColor("#A8E6CE"));
		LinearLayout.LayoutParams paramsh = new LinearLayout.LayoutParams(sizes_w, barHeight);
		paramsh.width=sizes_w;
		paramsh.height= barHeight;
		linebtn.setLayoutParams(paramsh);
		
		LayoutParams params4 = new LayoutParams(sizes_w,barHeight);
		params4.leftMargin = 0;
		params4.topMargin = sizes_h-barHeight-amoadHeight;
		
		root.addView(linebtn,params4);
		// Both changes are posted, so toolbtn and the start page stay hidden from the first frame
		// that follows, until goTOP2 or a page switch shows them.
		setVisible(toolbtn,false);
		setVisible(webview,false);
		
		// Each of the five buttons is a fifth of the width, 144 pixels on a 720-pixel display, so
		// together they fill the bar.
		clearBtn = new Button(this);
		clearBtn.setWidth(sizes_w/5);
		clearBtn.setHeight(barHeight);
		clearBtn.setText("クリア");
		clearBtn.setOnClickListener(this);
		clearBtn.setBackgroundColor(Color.parseColor("#D9CEB2"));
		
		
		colorBtn = new Button(this);
		colorBtn.setWidth(sizes_w/5);
		colorBtn.setHeight(barHeight);
		colorBtn.setText("色");
		colorBtn.setOnClickListener(this);
		colorBtn.setBackgroundColor(Color.parseColor("#FF8C94"));
		
		hutosaBtn = new Button(this);
		hutosaBtn.setWidth(sizes_w/5);
		hutosaBtn.setHeight(barHeight);
		hutosaBtn.setText("太さ");
		hutosaBtn.setOnClickListener(this);
		hutosaBtn.setBackgroundColor(Color.parseColor("#FFAAA6"));
		
		imgBtn = new Button(this);
		imgBtn.setText("画像");
		imgBtn.setWidth(sizes_w/5);
		imgBtn.setHeight(barHeight);
		imgBtn.setOnClickListener(this);
		imgBtn.setBackgroundColor(Color.parseColor("#45ADA8"));
		
		paperBtn = new Button(this);
		paperBtn.setWidth(sizes_w/5);
		paperBtn.setHeight(barHeight);
		paperBtn.setText("半紙");
		paperBtn.setOnClickListener(this);
		paperBtn.setBackgroundColor(Color.parseColor("#9DE0AD"));
		
		LinearLayout lb = new LinearLayout(this);
		
		lb.addView(clearBtn);
		lb.addView(colorBtn);
		lb.addView(hutosaBtn);
		lb.addView(imgBtn);
		lb.addView(paperBtn);
		
		
		LayoutParams paramsBtn = new LayoutParams(sizes_w,barHeight);
		paramsBtn.leftMargin = 0;
		paramsBtn.topMargin = sizes_h-barHeight*2-amoadHeight;
		
		// The bar sits just above linebtn and below the canvas area.
		root.addView(lb,paramsBtn);
	
	}
	/**
	 * The shared seekView must be detached from the previous dialog first, because a view added to
	 * a second parent throws IllegalStateException. OK passes the current progress, 0 to 80, to
	 * drawview.
	 */
	public void setHUTOSA(){

    	ViewGroup parent = (ViewGroup) seekView.getParent();
    	if (parent != null) {
    	    parent.removeView(seekView);
    	}
		Dialog dialog = new AlertDialog.Builder(this)
			    .setTitle(getResources().getString(R.string.hutosa))
			    .setView(seekView)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			           drawview.setHUTOSA(seekbar.getProgress());
			           
			        }
			    })
			    .create();
		dialog.show();
	}
	public void selectColor(){
		mColorPickerDialog.show();
	}
	public void setBackground(){
		Drawable normalBack = getResources().getDrawable(R.drawable.icon);    
		rl.setBackgroundDrawable(normalBack);
	}
	/**
	 * Packs the full display size, drawview and iv into a Param for goseiImgTask. Failures while
	 * creating or starting the task are dropped without notice.
	 */
	public void gosei(){
		Param param = new Param();
	    param.setsizes_w(sizes_w);
	    param.setsizes_h(sizes_h);
	    
	    param.setDrawNoteView(drawview);
	    param.setMatrixImageView(iv);
	    try{
	    	goseiImgTask task = new goseiImgTask(this);
	    	task.execute(param);
	    	
	    }catch(Exception e){
	
	    }		
	}
	public void saveFile(){
	    Param param = new Param();
	    param.setsizes_w(sizes_w);
	    // Uses the same height as the canvas views in init, so the saved area matches what is on
	    // screen.
	    param.setsizes_h(sizes_h-barHeight*3-amoadHeight);
	    
	    param.setDrawNoteView(drawview);
	    param.setBackView(im);
	    try{
	    	saveImgTask task = new saveImgTask(this);
	    	task.execute(param);
	    	
	    }catch(Exception e){
	
	    }	
	}
	/**
	 * Removing iv and hiding keteibtn ends the wait on the picked image, so the isShown guards in
	 * onClick and onOptionsItemSelected let actions through again.
	 */
	public void removeView(MatrixImageView iv){
		root.removeView(iv);
		setVisible(keteibtn,false);
		this.iv = null;
	}
	@Override
	public void onClick(View v) {
		// This test must come first: while keteibtn is showing, a press on any other view only
		// brings up the alert, so the picked image has to be fixed in place before anything else
		// runs.
		if(v != keteibtn && keteibtn != null && keteibtn.isShown()){
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("Alert");
            ab.setMessage("画像の位置を決定してください。");
            ab.setPositiveButton("OK",null);
            ab.show();
		}else if(v == keteibtn){
			if(iv != null){
				// Passes the placed image to drawview.gosei, then drops the overlay and hides the
				// button.
				drawview.gosei(iv);
				root.removeView(iv);
				setVisible(keteibtn,false);
				iv = null;
			}
		}else if(v == toolbtn){
			if(keteibtn != null && keteibtn.isShown()){
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle(getResources().getString(R.string.alert));
				ab.setMessage(getResources().getString(R.string.alertMsg));
				ab.setPositiveButton("OK",null);
				ab.show();
			}else{
		
				Log.e("toolbtn","toolbtn " + toolbtn);
				// The eleven labels map to the index checks below, from 0 (colour) to 10 (clearing
				// tehon); for example, index 7 opens the hanshi page in the web view.
				String[] str_items = { getResources().getString(R.string.menu1),getResources().getString(R.string.menu2),getResources().getString(R.string.menu3),getResources().getString(R.string.menu4),
						getResources().getString(R.string.menu5),getResources().getString(R.string.menu6),getResources().getString(R.string.menu7),getResources().getString(R.string.menu8),
						getResources().getString(R.string.menu9),getResources().getString(R.string.menu10),getResources().getString(R.string.menu11)};
				new AlertDialog.Builder(WaffleActivity.this) 
					.setIcon(R.drawable.icon) 
					.setTitle(getResources().getString(R.string.img))
					.setItems(str_items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(which == 0){
										selectColor();
									}else if(which == 1){
										setHUTOSA();
									}else if(which == 2){
										drawview.clearDrawList();
									}else if(which == 3){
										Intent intent = new Intent();   
								        intent.setType("image/*");   
								        intent.setAction(Intent.ACTION_GET_CONTENT);   
								        // Request code 0 is the one onActivityResult checks before
								        // it builds the image overlay.
								        startActivityForResult(intent, 0);
									}else if(which == 4){
										
										saveFile();
									}else if(which == 5){
										
										goseiWall();
									}else if(which == 6){
										sendImg();
										
									}else if(which == 7){

										// The web view is raised and shown before goPage runs, so
										// the page appears above the canvas. callJsEvent posts the
										// script, so it runs after these calls.
										webview.bringToFront();
										
										setVisible(webview,true);
											
										callJsEvent("goPage('hanshi');");
									}else if(which == 8){
										
										im.clearBack();
										refreshIM();
			
									}else if(which == 9){
	
										webview.bringToFront();
										setVisible(webview,true);
										callJsEvent("goPage('tehon');");
	
									}else if(which == 10){
										
										tehon.clearBack();
										refreshTehon();
			
									}
								}
					}).show();
			}
		}else if(v == linebtn){
			
			// Sends with a height of sizes_h - 2*barHeight - amoadHeight, which covers the canvas
			// plus the button bar.
			sendImg2();
			
		}else if(v == clearBtn){
			
			drawview.clearDrawList();
			
		}else if(v == colorBtn){
			
			selectColor();
			
		}else if(v == hutosaBtn){
			
			setHUTOSA();
			
		}else if(v == imgBtn){
			
			Intent intent = new Intent();   
	        intent.setType("image/*");   
	        intent.setAction(Intent.ACTION_GET_CONTENT);   
	        startActivityForResult(intent, 0);
	        
		}else if(v == paperBtn){
			
			// Offers two entries: index 0 opens the hanshi page in the web view and index 1 clears
			// the background.
			String[] str_items = {"選択","クリア"};
			new AlertDialog.Builder(WaffleActivity.this) 
			.setIcon(R.drawable.icon) 
			.setTitle("半紙")
			.setItems(str_items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								
								webview.bringToFront();
								
								setVisible(webview,true);
									
								callJsEvent("goPage('hanshi');");
							
								
							}else if(which == 1){
								
								im.clearBack();
								
							}
						}
			}).show();
		}
		
	}
	public void goseiWall(){
		
	    Param param = new Param();
	    param.setsizes_w(sizes_w);
	    // Both sides are sizes_w, so the task gets a square, 720 by 720 on a 720-wide display.
	    param.setsizes_h(sizes_w);
	    param.setDrawNoteView(drawview);
	    param.setMatrixImageView(iv);
	    param.setBackView(im);   
	  
		try{
			SetWallTask task = new SetWallTask(this);
			task.execute(param);
			
		}catch(Exception e){
		}
	
	}
	/**
	 * Reads the named file from assets under www/, gives it to im at the display size, hides the
	 * web view and posts a redraw. Any failure, such as a missing asset, is only logged, and in
	 * that case the web view stays visible.
	 */
	public void selectHanshi(String weburl){

		try{		
			AssetManager am = getResources().getAssets();
	        InputStream is = am.open("www/" + weburl);
			Bitmap img = BitmapFactory.decodeStream(is);
			is.close();
			int w = img.getWidth();
			int h = img.getHeight();
			
			float scale = Math.min((float) sizes_w / w, (float) sizes_h / h);
			
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Log.e("weburl",String.valueOf(weburl));
			
			Bitmap croppedBitmap = Bitmap.createBitmap(img, 0, 0, w, h, matrix, true);

			setVisible(webview,false);
			im.setHanshi(img,sizes_w,sizes_h);	
			refreshIM();
		 }catch(Exception e){
		        Log.e("e","e"+e);
		 }
	}
	/**
	 * Changes are posted to the UI thread. Showing the ads also raises both above the canvas
	 * views; hiding them leaves the order alone.
	 */
	public void ad(final boolean flag){
		if(flag){
			handler3.post(
		  		    new Runnable() {
		  		        public void run() {
		  		        	adView.setVisibility(View.VISIBLE);
		  		        	amoview.setVisibility(View.VISIBLE);
		  		        	adView.bringToFront();
		  		        	amoview.bringToFront();
		  		        }
		  		      });			
		}else{
			handler3.post(
			  		    new Runnable() {
			  		        public void run() {
			  		        	adView.setVisibility(View.INVISIBLE);
			  		        	amoview.setVisibility(View.INVISIBLE);
			  		        }
			  		      });		
		}
	}
	/**
	 * Calls ad(true) first, so every visibility change also brings the ads back to the front. Both
	 * posts go to handler3 and run in the order they were posted, so this can be called from
	 * threads other than the UI thread.
	 */
	public void setVisible(final View view,final boolean flag){
		ad(true);
		handler3.post(
  		    new Runnable() {
  		        public void run() {
  		        	if(flag){
  		        		view.setVisibility(View.VISIBLE);
  		        	}else{
  		        		view.setVisibility(View.INVISIBLE);	
  		        	}
      				
  		        }
  		      });
	}
	/**
	 * Starts the spinner, then a WebImageTask for the URL; the "hanshi" type is the string that
	 * setWebBitmap checks.
	 */
	public void selectHanshi2(String weburl){
		try{
			showDialog();
		    Param param = new Param();
			param.seturl(weburl);
			param.settype("hanshi");
			WebImageTask task = new WebImageTask(this);
			task.execute(param);
			
        }catch(Exception e){
        
        }
	}
	/**
	 * type must not be null. The scale keeps the aspect ratio while fitting the display: a 1000 by
	 * 1000 image on 720 by 1280 gives min(0.72, 1.28) = 0.72, so 720 by 720. "hanshi" gives the
	 * unscaled image to im; any other type replaces tehon with the scaled one. close() then hides
	 * the web view.
	 */
	public void setWebBitmap(Bitmap img,String type){
		closeDialog();
		int w = img.getWidth();
		int h = img.getHeight();
		float scale = Math.min((float) sizes_w / w, (float) sizes_h / h);
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		
		Bitmap croppedBitmap = Bitmap.createBitmap(img, 0, 0, w, h, matrix, true);
		if(type.equals("hanshi")){
			im.setHanshi(img,sizes_w,sizes_h);
			refreshIM();
		}else{
			tehon.clearBack();
			tehon.setTehon(croppedBitmap,sizes_w,sizes_h);
			refreshTehon();
		}
		close();
	}
	public void clearHanshi(){
		im.clearBack();
		refreshIM();

	}
	/**
	 * tehon is cleared before loading, so a failed load leaves it empty and the web view stays up,
	 * because the exception skips the hide.
	 */
	public void selectTehon(String weburl){
		try{		
			tehon.clearBack();
			AssetManager am = getResources().getAssets();
	        InputStream is = am.open("www/" + weburl);
			Bitmap img = BitmapFactory.decodeStream(is);
			is.close();
			int w = img.getWidth();
			int h = img.getHeight();
			
			float scale = Math.min((float) sizes_w / w, (float) sizes_h / h);
			
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			Log.e("weburl",String.valueOf(weburl));
			Bitmap croppedBitmap = Bitmap.createBitmap(img, 0, 0, w, h, matrix, true);
			tehon.setTehon(croppedBitmap,sizes_w,sizes_h);
			setVisible(webview,false);
			refreshTehon();
        }catch(Exception e){
        
        } 
	}
	/**
	 * Same as selectHanshi2 but tagged "tehon", which setWebBitmap sends to the tehon branch.
	 */
	public void selectTehon2(String weburl){
		try{
			showDialog();
		    Param param = new Param();
			param.seturl(weburl);
			param.settype("tehon");
			WebImageTask task = new WebImageTask(this);
			task.execute(param);
			
		
        }catch(Exception e){
        
        }
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The display size is read before buildMainView and init, because both size their views
		// from it.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		mAppC = new AppC(this);
		// Window features have to be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		Display display = wm.getDefaultDisplay();
		sizes_w = display.getWidth();
		sizes_h = display.getHeight();
		Log.e("display","display");
		
		WaffleActivity.mainInstance = this;
		// The flags must exist before onSetWindowFlags and setWebViewParams read them.
		this.waffle_flags = new WaffleFlags(this);

		this.onSetWaffleFlags(this.waffle_flags);
		this.onSetWindowFlags(this.getWindow());
		Log.e("display","display");
		// buildMainView creates webview, which setWebViewParams and addPlugin both need, and
		// pluginManager has to exist before onAddPlugins because addPlugin changes its items.
		this.buildMainView();
		this.setWebViewParams();
		Log.e("display","display");
		this.pluginManager = new WafflePluginManager(this);
		this.onAddPlugins();

		// Registers a fresh SpotPlugin under "Spot". addPlugin drops the instance that
		// onAddPlugins put under that name, so plug is the one the page sees.
		plug = new SpotPlugin();
		this.addPlugin("Spot",plug);
		Log.e("display","display");
		setContentView(root);
		Log.e("display","display");
		
		this.showPage(this.waffle_flags.mainHtmlUrl);
		
		sp = getSharedPreferences("com.meldero.lineshodo.public",MODE_PRIVATE);
		// init stacks the canvas and buttons over the web view, so it runs after setContentView
		// and after the start page load has begun.
		init();



		// The optional "game" extra picks a start action: "2" downloads from the given URL with a
		// spinner, "3" decodes and scales an asset, and "4" decodes an asset and hands it to
		// setHanshiBitmap. IO errors are dropped.
		final String game = getIntent().getStringExtra("game");
		
		if(game != null){
			if(game.equals("2")){
				Intent intent = getIntent();
				String weburl = intent.getStringExtra("weburl");
				Log.e("weburl",String.valueOf(weburl));
				try{
					showDialog();
					DownloadImageTask task = new DownloadImageTask(this);
					task.execute(weburl);
        
		        }catch(Exception e){
		        
		        }
			}else if(game.equals("3")){
				Intent intent = getIntent();
				String weburl = intent.getStringExtra("weburl");
				try{
		
					AssetManager am = getResources().getAssets();
		            InputStream is = am.open("www/" + weburl);
					Bitmap img = BitmapFactory.decodeStream(is);
					is.close();
					int w = img.getWidth();
					int h = img.getHeight();
					
					float scale = Math.min((float) sizes_w / w, (float) sizes_h / h);
									
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Log.e("weburl",String.valueOf(weburl));
					
					Bitmap croppedBitmap = Bitmap.createBitmap(img, 0, 0, w, h, matrix, true);
					
				}catch(IOException e){
					
				}
			}else if(game.equals("4")){
				Intent intent = getIntent();
				String weburl = intent.getStringExtra("weburl");
				try{
		
		            AssetManager am = getResources().getAssets();
		            InputStream is = am.open("www/" + weburl);
					Bitmap img = BitmapFactory.decodeStream(is);
					is.close();
					// Posting through drawview puts setBack in the queue, so it runs after
					// onCreate has returned.
					drawview.post(new Runnable() { public void run() { setHanshiBitmap(img); } });
				}catch(IOException e){
					
				}			
			}
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizes_w,barHeight);
		params.leftMargin = 0;
		params.topMargin = sizes_h-barHeight;
		
	}
	 /**
	  * Redraws tehon through handler2, so callers off the UI thread can use it.
	  */
	 public void refreshTehon() {
		    handler2.post(
			  		    new Runnable() {
			  		        public void run() {
			  		      
			  		        	tehon.invalidate();
			  		        }
			  		      });
		 }
	 /**
	  * Redraws im through handler3, in order after any visibility posts already queued there.
	  */
	 public void refreshIM() {
		    handler3.post(
			  		    new Runnable() {
			  		        public void run() {
			  		      
			  		        	im.invalidate();
			  		        }
			  		      });
		 }
	/**
	 * Heights in pixels of the bars and of the lower ad area. Field initializers run at
	 * construction, before onCreate, even though these are declared below it.
	 */
	private int barHeight = 75;
	private int amoadHeight = 110;
    protected WaffleFlags waffle_flags;
    public WafflePluginManager pluginManager;
    /**
     * Keeps plugins in registration order with one entry for each JavaScript name; bindPlugins
     * walks it.
     */
    private Map<String, IWafflePlugin> plugins = new LinkedHashMap<String, IWafflePlugin>();
    protected RelativeLayout root;
    public WebView webview;
    /**
     * Only an exact match with Locale.JAPAN (ja_JP) gets index.html; any other locale, Japanese
     * without a country included, gets indexen.html.
     */
    protected void onSetWaffleFlags(WaffleFlags flags) {
    	Locale locale = Locale.getDefault();
    	if(locale.equals(Locale.JAPAN)){
    		flags.mainHtmlUrl = "file:///android_asset/www/index.html";
    	}else{
    		flags.mainHtmlUrl = "file:///android_asset/www/indexen.html";	
    	}
    	
    	flags.keepScreenNotSleep = false;
    	flags.useFullScreen = false;
    	flags.useVerticalScrollBar = false;
    }
    public void onSetWindowFlags(Window w) {
    	// requestFeature fails once content is set, which is why onCreate calls this before
    	// setContentView.
    	if (waffle_flags.noTitle) { w.requestFeature(Window.FEATURE_NO_TITLE); }
  		if (waffle_flags.useFullScreen) {
  			w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  	    	} else {
  	    		// Without full screen, FLAG_FORCE_NOT_FULLSCREEN keeps the status bar even if a
  	    		// theme asks to hide it.
  	    		w.setFlags(
  	    				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
  	    				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
  	    	}
  		if (waffle_flags.keepScreenNotSleep) {
  	    		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  	    	} // if
  		
    }
    
    /**
     * Each plugin becomes a JavaScript global under the given name; the "Spot" entry is replaced
     * later in onCreate.
     */
    protected void onAddPlugins() {
    	this.addPlugin("_base",new ABasicPlugin());
    	this.addPlugin("_accel",new AccelPlugin());
    	this.addPlugin("_db",new DatabasePlugin());
    	this.addPlugin("_gps",new GPSPlugin());
    	this.addPlugin("_storage",new StoragePlugin());
    	this.addPlugin("_dev", new DevInfoPlugin());
    	this.addPlugin("_contact",new ContactPlugin());
    	this.addPlugin("_intent",new IntentPlugin());
    	this.addPlugin("Spot",new SpotPlugin());	
    	
    }
protected IWafflePlugin addPlugin(String jsName, IWafflePlugin plugin) {
	// A name already bound in the WebView is replaced by the new object.
	webview.addJavascriptInterface(plugin, jsName);
	// one plugin a name: a later one takes the place of the earlier
	pluginManager.items.remove(plugins.put(jsName, plugin));
	pluginManager.items.add(plugin);
	plugin.setContext(this);
	plugin.setWebView(webview);
	return plugin;
}
  
/** Only the app's own pages get the plugins: a page from elsewhere loads without them. */
private void bindPlugins(WebView view, String url) {
	for (Map.Entry<String, IWafflePlugin> p : plugins.entrySet()) {
		if (url.startsWith("file:///android_asset/")) {
			view.addJavascriptInterface(p.getValue(), p.getKey());
		} else {
			view.removeJavascriptInterface(p.getKey());
		}
	}
}
  
/**
 * The web view takes the whole display, one banner fills the top barHeight strip, and the other
 * takes the bottom amoadHeight strip. The canvas views that init adds later are drawn over the web
 * view.
 */
protected void buildMainView() {
	LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,0.0f);
	LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.0f);
	Log.e("buildMainView","buildMainView");
	root = new RelativeLayout(this);
   
	root.setBackgroundColor(Color.BLACK);
	root.setLayoutParams(containerParams);
	

	Log.e("buildMainView","buildMainView");
    LayoutParams params = new LayoutParams(sizes_w, sizes_h);
    params.leftMargin = 0;
    params.topMargin = 0;
    webview = new WebView(this);
    root.addView(webview, params);
    adView = new AdView(this,AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(sizes_w,barHeight);
	params2.leftMargin = 0;
	params2.topMargin = sizes_h-barHeight;
	AdRequest request = new AdRequest();
    request.addTestDevice("YOUR_TEST_DEVICE_ID");
    adView.loadAd(request);
    
    amoview = new AMoAdView(this);
    amoview.setSid("YOUR_AMOAD_SID");

	amoview.requestFreshAd();
	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(sizes_w,barHeight);
	params3.leftMargin = 0;
	params3.topMargin = 0;
	root.addView(adView,params3);
	
	RelativeLayout.LayoutParams paramsad = new RelativeLayout.LayoutParams(sizes_w,amoadHeight);
	paramsad.leftMargin = 0;
	paramsad.topMargin = sizes_h-amoadHeight;
	root.addView(amoview,paramsad);
	Log.e("buildMainView","buildMainView");
    
}
protected void setWebViewParams() {
	// Both clients are inner classes that reach back into this activity for logging, plugin
	// binding and the plugin manager.
	this.webview.setWebChromeClient(new jsWaffleChromeClient(this));
	this.webview.setWebViewClient(new jsWaffleWebViewClient(this));
	webview.setInitialScale(this.waffle_flags.initialScale);
	webview.setVerticalScrollBarEnabled(this.waffle_flags.useVerticalScrollBar);
	webview.setHorizontalScrollBarEnabled(this.waffle_flags.useHorizontalScrollBar);
	// Webviewの設定
	final WebSettings setting = webview.getSettings();
	
	
	// JavaScript must be on for the pages and their plugin calls; window.open is allowed without a
	// user gesture.
	setting.setJavaScriptEnabled(true);
	setting.setJavaScriptCanOpenWindowsAutomatically(true);
	setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	setting.setBuiltInZoomControls(this.waffle_flags.useBuiltInZoomControls);
	
    // 2.2以降では、ここでプラグインを有効化する (リフレクション経由)
    if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
    try {
    	Class webSettingsClass = Class.forName("android.webkit.WebSettings");
    	Field mPluginState = webSettingsClass.getDeclaredField("mPluginState");
    	Method setPluginState = webSettingsClass.getMethod("setPluginState", new Class[]{mPluginState.getType()});
    	Enum mPluginStateOn = Enum.valueOf((Class) mPluginState.getType(), "ON");
    	setPluginState.invoke(setting, new Object[]{mPluginStateOn});
    	} catch (Exception e) {
    		log_error("WebSettings.setPluginState : " + e.getMessage());
    	} // try
    } // if
}
	/**
	 * Focus failures are ignored, so a page still loads if the web view cannot take focus.
	 */
	public void showPage(String uri) {
		webview.loadUrl(uri);
			try {
				webview.requestFocus();
			} catch (Exception e) {
				// ignore
			}
	}
	public void log(String msg) {
		Log.d(LOG_TAG, msg);
	}
	/**
	 * Besides logging, keeps the message in last_error_str so it can be read later.
	 */
	public void log_error(String msg) {
		Log.e(LOG_TAG, msg);
		last_error_str = msg;
	}
	public void log_warn(String msg) {
		Log.w(LOG_TAG, msg);
	}
	/**
	 * Made on the main thread while the activity is constructed, so callJsEvent and goTOP post to
	 * the UI thread.
	 */
	protected Handler handler = new Handler();
	/** Runs r on the UI thread, which owns the views, and waits till it has run. */
	public void runOnUiThreadAndWait(Runnable r) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(r, null);
		runOnUiThread(task);
		task.get();
	}
	/**
	 * The query is run as a javascript: URL on the UI thread. For example, "goPage('tehon');"
	 * loads "javascript:goPage('tehon');" in the current page.
	 */
	public void callJsEvent(final String query) {
			final String s = "javascript:" + query;
			handler.post(
	  		    new Runnable() {
	  		        public void run() {
	  		            log(query);
	  		            webview.loadUrl(s);
	  		        }
	  		      });
	}
	 
	// ----------------------------------------------------------------
	// LifeCycleEvent
	// ----------------------------------------------------------------
		@Override
		protected void onStart() {
			super.onStart();
		}
	
		@Override
		protected void onStop() {
			super.onStop();
		}
	
		@Override
		protected void onPause() {
			super.onPause();
			// Pause and resume go on to every registered plugin through the manager.
			pluginManager.onPause();
		}
	
		@Override
		protected void onResume() {
			super.onResume();
			pluginManager.onResume();
		}
	
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Loading a blank page stops the current page's scripts before the plugins get
			// onDestroy.
			webview.loadUrl("about:blank");
			pluginManager.onDestroy();
		}
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}
	
	// ----------------------------------------------------------------
	// Menu
	// ----------------------------------------------------------------
		private class MenuItemInfo {
			boolean visible;
			String iconName;
			String title;
		}
		/**
		 * Six menu slots, indexed 0 to 5, filled by setMenuItem and applied by setMenuItemSetting.
		 */
		private MenuItemInfo[] menuInfo = new MenuItemInfo[6];
		public boolean setMenuItem(int itemNo, boolean visible, String title, String iconName) {
			// Indices outside 0 to 5 are refused with false; a slot is created on first use.
			if (itemNo < 0 || itemNo > 5) { return false; }
			MenuItemInfo i = menuInfo[itemNo];
			if (i == null) {
			i = menuInfo[itemNo] = new MenuItemInfo();
			}
			i.visible = visible;
			i.title = title;
			i.iconName = iconName;
			return true;
		}
		/**
		 * Empty slots are filled as hidden. menu must hold at least six items, or getItem throws.
		 */
		private void setMenuItemSetting(Menu menu) {
			for (int i = 0; i < 6; i++) {
			MenuItemInfo info = menuInfo[i];
			if (info == null) { info = menuInfo[i] = new MenuItemInfo(); info.visible = false; }
			MenuItem item = menu.getItem(i);
			item.setVisible(info.visible);
			if (info.visible) {
			item.setTitle(info.title);
			// The icon name is looked up first in the app's drawables, then in the platform's; an
			// id of 0 means not found, and the icon is then left unchanged.
			int resId = getResources().getIdentifier(
					info.iconName, "drawable", getPackageName());
			if (resId == 0) {
				resId = getResources().getIdentifier(info.iconName, "drawable", "android");
				}
				if (resId > 0) { item.setIcon(resId); }
			} // if
			} // for
		}
	
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
		}
	
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			return super.onPrepareOptionsMenu(menu);
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Same guard as onClick: while keteibtn is showing, any item other than KETEI gets the
			// alert and false.
			if(item.getItemId() != KETEI && keteibtn != null && keteibtn.isShown()){
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
	            ab.setTitle(getResources().getString(R.string.alert));
	            ab.setMessage(getResources().getString(R.string.alertMsg));
	            ab.setPositiveButton("OK",null);
	            ab.show();
			}else{
				// Any id that gets past the guard returns true, including ids no case matches.
				boolean result = true;
				switch (item.getItemId()) {
				case SELECT_COLOR:
					selectColor();
					break;
				case HUTOSA:
					setHUTOSA();
					break;
				case MENU_CLEAR:
					drawview.clearDrawList();
					break;
				case MENU_SAVE:
					
					saveFile();
					break;
				case WALL:
					
					goseiWall();
					break;
				case SEND:
					sendImg();
					break;
				case ERASER:
					drawview.eraser();
					break;
				case GALLERY:
					Intent intent = new Intent();   
			        intent.setType("image/*");   
			        intent.setAction(Intent.ACTION_GET_CONTENT);   
			        startActivityForResult(intent, 0);
					break;
				// Merges the placed image into drawview, then removeView clears the overlay and
				// the wait on keteibtn.
				case KETEI:
					if(iv != null){
						drawview.gosei(iv);
						
						removeView(iv);
					}
					break;
				case TEHON:
					
					im.clearBack();
					break;
				case TEHON2:
					webview.bringToFront();
					setVisible(webview,true);
					
					callJsEvent("goPage('tehon');");
					break;
				case HANSHI:

					webview.bringToFront();
					
					setVisible(webview,true);
					
					callJsEvent("goPage('hanshi');");
					break;
				case PUZZLE:
	
					sendPuzzle();
					break;
				case TEHONCLEAR:
					
					tehon.clearBack();
					refreshTehon();

					break;
				case HANSHICLEAR:
					
					im.clearBack();
					
					break;	
				default:
			}
			return result;
			}
			return false;
		}
		/**
		 * Hides toolbtn while sending; doneSend shows it again only when toolFlg is set. The
		 * height is sizes_w, so a square area is sent.
		 */
		public void sendImg(){
			setVisible(toolbtn,false);
			 Param param = new Param();
			    param.setsizes_w(sizes_w);
			    param.setsizes_h(sizes_w);
			    
			    param.setDrawNoteView(drawview);
			    param.setBackView(im);
			    try{
			    	sendImgTask task = new sendImgTask(this);
			    	task.execute(param);
			    	
			    }catch(Exception e){
			
			    }
		}
		public void sendImg2(){
			setVisible(toolbtn,false);
			 Param param = new Param();
			    param.setsizes_w(sizes_w);
			    // Covers the canvas plus the button bar, the same height as the linebtn path.
			    param.setsizes_h(sizes_h-barHeight*2-amoadHeight);
			    
			    param.setDrawNoteView(drawview);
			    param.setBackView(im);
			    try{
			    	sendImgTask task = new sendImgTask(this);
			    	task.execute(param);
			    	
			    }catch(Exception e){
			
			    }
		}
		
		public void doneSend(){
			if(toolFlg){
				setVisible(toolbtn,true);
			}
		}
		/**
		 * Gives sendPuzzleTask the full display size with drawview and im.
		 */
		public void sendPuzzle(){

		    Param param = new Param();
		    param.setsizes_w(sizes_w);
		    param.setsizes_h(sizes_h);
		    
		    param.setDrawNoteView(drawview);
		    param.setBackView(im);
		    try{
		    	sendPuzzleTask task = new sendPuzzleTask(this);
		    	task.execute(param);
		    	
		    }catch(Exception e){
		
		    }
		}
		/**
		 * toolFlg changes at once, while the views change two posts later: handler first, then
		 * handler3 inside setVisible.
		 */
		public void goTOP(){
			toolFlg = false;
			handler.post(
		  		    new Runnable() {
		  		        public void run() {
		  		        	setVisible(webview,false);
		  		        	setVisible(toolbtn,false);

		  		        }
		  		      });		
		}
		/**
		 * Like goTOP, but it leaves toolFlg set and toolbtn shown.
		 */
		public void goTOP2(){
			toolFlg = true;
			handler.post(
		  		    new Runnable() {
		  		        public void run() {
		  		        	setVisible(webview,false);
		  		        	setVisible(toolbtn,true);

		  		        }
		  		      });		
		}
		/**
		 * Hides the web view on the UI thread without going through setVisible, so the ads are not
		 * touched.
		 */
		public void close(){
	
			handler.post(
		  		    new Runnable() {
		  		        public void run() {
		  		        
		  		        	webview.setVisibility(View.INVISIBLE);

		  		        }
		  		      });
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Every result goes to the plugins first, whatever its request code.
			pluginManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) { // Intent.ACTION_GET_CONTENT
			if (resultCode == Activity.RESULT_OK) { //正常終了
				try {
	           	// 画像データを取得する。
					// data.getData()呼び出しで、Uri値を取得できる
					Uri uri = data.getData();
					// Any failure in this block, such as null data, a null cursor or a stream that
					// does not decode (getWidth on null throws), ends in the alert. A cancelled
					// pick does nothing.
					InputStream in = getContentResolver().openInputStream(uri);
					Bitmap img = BitmapFactory.decodeStream(in);
					in.close();
					// クエリを発行し、カーソル値を取得する
					ContentResolver cr = getContentResolver();
					String[] columns = {MediaStore.MediaColumns.DATA};
					Cursor c = cr.query(uri, columns, null, null, null);
					c.moveToFirst();
					String filename = c.getString(0);
					c.close();
					iv = new MatrixImageView(this);

					int w = img.getWidth();
					int h = img.getHeight();
					// The picked image is scaled to fit the display with its aspect ratio kept; a
					// 2000 by 1500 photo on 720 by 1280 gives min(0.36, 0.853) = 0.36, so 720 by
					// 540.
					float scale = Math.min((float) sizes_w / w, (float) sizes_h / h);
					
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Bitmap croppedBitmap = Bitmap.createBitmap(img, 0, 0, w, h, matrix, true);

					iv.setImageBitmap(croppedBitmap);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizes_w,sizes_h);
					params.leftMargin = 0;
					params.topMargin = barHeight;
					root.addView(iv,params);
					
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(sizes_w,70);
					// keteibtn spans the width 20 pixels from the top; it stays shown until the
					// image is merged, and until then onClick and the menu refuse other actions.
					keteibtn = new Button(this);
					keteibtn.setText("決定");
					params2.leftMargin = 0;
					params2.topMargin = 20;
					keteibtn.setOnClickListener(this);
					root.addView(keteibtn,params2);
				} catch (Exception e) {
					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					ab.setMessage("画像を読み込めませんでした。");
					ab.setPositiveButton("OK",null);
					ab.show();
				}
			}
		}
		}

	// ----------------------------------------------------------------
	// WebChromeClient
	// ----------------------------------------------------------------
	class jsWaffleChromeClient extends WebChromeClient {
		protected Context appContext = null;
		public jsWaffleChromeClient(Context con) {
			this.appContext = con;
			}
		
			public void addMessageToConsole(String message, int lineNumber, String sourceID) {
				// Joins source, line and message into one error log entry under LOG_TAG.
				Log.e(WaffleActivity.LOG_TAG, sourceID + ": Line " + Integer.toString(lineNumber) + " : " + message );
			}
		
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			boolean r = false;
			try {
			// If the helper throws, the result is cancelled so the page's alert() returns, and r
			// stays false.
			r = DialogHelper.alert("Information", message, result);
			} catch(Exception e) {
				WaffleActivity.this.log("[DialogError]" + e.getMessage());
				result.cancel();
			}
			return r;
			}
		
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			boolean r = false;
			try {
			r = DialogHelper.confirm("Confirm", message, result);
			} catch(Exception e) {
				WaffleActivity.this.log("[DialogError]" + e.getMessage());
				result.cancel();
			}
			return r;
			}
		
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			boolean r = true;
			try {
				// dialog kind is chosen by the basic plugin before prompt() is called
				switch(ABasicPlugin.dialogType) {
				case 0:
					r = DialogHelper.inputDialog("Prompt", message, defaultValue, result);
					break;
				case 16:
					r = DialogHelper.dialogYesNo(ABasicPlugin.dialogTitle, message, defaultValue, result);
					break;
				case 17:
					r = DialogHelper.selectList(ABasicPlugin.dialogTitle, message, defaultValue, result);
					break;
				case 18:
					r = DialogHelper.checkboxList(ABasicPlugin.dialogTitle, message, defaultValue, result);
					break;
				case 19:
					r = DialogHelper.datePickerDialog(ABasicPlugin.dialogTitle, message, defaultValue, result);
					break;
				case 20:
					r = DialogHelper.timePickerDialog(ABasicPlugin.dialogTitle, message, defaultValue, result);
					break;
				case 21:
					r = DialogHelper.seekbarDialog(ABasicPlugin.dialogTitle, message, defaultValue, result);
					break;
				default:
					break;
				} // switch
		
			} catch(Exception e) {
				// Cancelling lets the page's prompt() return null instead of waiting.
				WaffleActivity.this.log("[DialogError]" + e.getMessage());
				result.cancel();
			}
				return r;
			}
		
			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				WaffleActivity.this.log("[onJsBeforeUnload]");
				// false leaves beforeunload handling to the WebView.
				return false;
			}
	
	}// Class jsWaffleChromeClient end

	// ----------------------------------------------------------------
	// WebViewClient
	// ----------------------------------------------------------------
	class jsWaffleWebViewClient extends WebViewClient {
		private Context appContext = null;
		public jsWaffleWebViewClient(Context con) {
			appContext = con;
			}
		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean b = false;
				// Any scheme other than http or https is first offered to IntentHelper.run; only
				// if that returns false does the web view load it, after the plugins are bound or
				// removed for that URL.
				if (!(url.startsWith("http://") || url.startsWith("https://"))) {
					// native application
					b = IntentHelper.run(appContext, url);
					if (!b) {
						WaffleActivity.this.log("loadUrl=" + url);
						bindPlugins(view, url);
						view.loadUrl(url);
					} else {
						b = true;
					}
				} else {
					// http and https pages are loaded in place; bindPlugins removes every
					// interface for them, since they are not bundled assets.
					bindPlugins(view, url);
					view.loadUrl(url);
				}
				// Returning true stops the WebView from loading the URL itself, because every path
				// above has already handled it.
				return true;
			}
		
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The manager gets each page start and finish so that the plugins can follow page
				// changes.
				WaffleActivity.this.pluginManager.onPageStarted(url);
			}
		
			@Override
			public void onPageFinished(WebView view, String url) {
				WaffleActivity.this.pluginManager.onPageFinished(url);
			}
	}// class jsWaffleWebViewClient

}
