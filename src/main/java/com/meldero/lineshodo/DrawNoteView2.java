/*
 * A drawing surface that paints touch strokes into an off-screen bitmap, made in onSizeChanged and
 * filled with the board colour, and shows that bitmap in onDraw. Each touch event draws a
 * chalk-textured line from the previous point to the current one, using the colour from setColor
 * or eraser and the width from setHUTOSA; while erase is set it also stamps keshi at the touch
 * point. A yellow star and the back image are stamped at the first touch and whenever the finger
 * is more than 50 pixels from the last stamp. clearDrawList and saveToFile use the same bitmap, so
 * onSizeChanged must have run first.
 */
package com.meldero.lineshodo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class DrawNoteView2 extends View implements View.OnTouchListener {

	private ImageView imageView;
	private boolean erase;
	private Bitmap keshi;
	private int hutosa;
	private boolean first;
	private double prex;
	private double prey;
	private MatrixImageView iv;
	private Bitmap matrix;
	
	private Canvas bmpCanvas;
	private Bitmap bmp = null;
	/**
	 * An x below zero marks that no stroke is in progress; onTouchEvent then starts the line at
	 * the current point, and an up event sets this value again.
	 */
	private Point oldpos = new Point(-1,-1);
	private int selectColor;
	private Bitmap back;

	public DrawNoteView2(Context context) {
	      super(context);
	      this.setFocusable(true);
	      back = BitmapFactory.decodeResource(getResources(), R.drawable.back);
	    }

	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	/**
	 * Reads the string from its last character backwards, adding each digit times a weight that
	 * grows by 16 per position; for "1F", F adds 15*1 and 1 adds 1*16, giving 31. Only 0-9 and
	 * upper-case A-F add a value; any other character adds nothing but still shifts the weight. An
	 * empty string gives 0.
	 */
	public int HexToInt(String hex){
	    //１６進数
	    int ret = 0;
	    int wt = 1;
	    char[] str = hex.toCharArray();
	    for(int i=hex.length()-1;-1<i;--i) {
	      switch(str[i]) {
	        case '0': ret += 0*wt; break;
	        case '1': ret += 1*wt; break;
	        case '2': ret += 2*wt; break;
	        case '3': ret += 3*wt; break;
	        case '4': ret += 4*wt; break;
	        case '5': ret += 5*wt; break;
	        case '6': ret += 6*wt; break;
	        case '7': ret += 7*wt; break;
	        case '8': ret += 8*wt; break;
	        case '9': ret += 9*wt; break;
	        case 'A': ret += 10*wt; break;
	        case 'B': ret += 11*wt; break;
	        case 'C': ret += 12*wt; break;
	        case 'D': ret += 13*wt; break;
	        case 'E': ret += 14*wt; break;
	        case 'F': ret += 15*wt; break;
	      }
	      wt *= 16;
	    }
	    return ret;
	}
	
	/**
	 * The value becomes the stroke width of each later line drawn in onTouchEvent; zero gives
	 * Android's one-pixel hairline stroke.
	 */
	public void setHUTOSA(int hutosa){
		this.hutosa = hutosa;
	}
	
	/**
	 * Turns erase off, so later moves stop stamping keshi; a colour of 0 is replaced by white at
	 * the next touch.
	 */
	public void setColor(int color){
		selectColor = color;
		erase = false;
	}
	
	/**
	 * Later strokes use the board colour, and each move or up event also stamps keshi at the touch
	 * point. A fresh 30-by-30 bitmap is made on each call.
	 */
	public void eraser(){
		selectColor = Color.parseColor("#00552e");
		erase = true;
		// the eraser's stamp: a square of the board's colour
		keshi = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		keshi.eraseColor(selectColor);
	}
	
	/**
	 * Fills with the board's colour, as onSizeChanged starts the bitmap.
	 */
	public void clearDrawList() {
		// bmpCanvas is only made in onSizeChanged, so this needs the view to have been laid out.
		bmpCanvas.drawColor(Color.parseColor("#00552e"));
	    invalidate(); 
	}
	
	/** Returns whether the picture was written. */
	public boolean saveToFile()
	{
	    File fout;
		// Without mounted external storage the picture goes to the app's private files directory;
		// otherwise to a fixed folder on the card, created if missing.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		    fout = getContext().getFilesDir();
		}else{
			fout = new File("/sdcard/DrawNoteK/");
			fout.mkdirs();
		}
		Date d = new Date();
		String fname = fout.getAbsolutePath() + "/";
		// Date counts years from 1900 and months from 0, hence the added 1900 and 1; the name is
		// year, month, day, a dash, then hour, minute and second, each zero-padded to two digits,
		// so two saves in the same second share one name.
		fname += String.format("%4d%02d%02d-%02d%02d%02d.png",
			1900 + d.getYear(), d.getMonth() + 1, d.getDate(),
			d.getHours(), d.getMinutes(), d.getSeconds());
		// Any failure in opening or writing is caught and reported as false; try-with-resources
		// closes the stream either way.
		try(FileOutputStream out = new FileOutputStream(fname)){
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}catch (Exception e){
			return false;
		}	  
		return true;
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
	    super.onSizeChanged(width, height, oldw, oldh);
	    // A new bitmap is made at each size change, so anything drawn before is dropped.
	    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    bmpCanvas = new Canvas(bmp);
	    //背景色を設定
	    bmpCanvas.drawColor(Color.parseColor("#00552e"));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    // Strokes reach the screen only by being drawn into bmp and then invalidating.
	    canvas.drawBitmap(bmp, 0, 0, null);
	  }
 
	/**
	 * Euclidean distance: from (0,0) to (30,40) it is sqrt(900+1600) = 50, which onTouchEvent does
	 * not count as past its 50-pixel stamp threshold.
	 */
	public double getDistance(double prex,double prey,double curX,double curY){
		double _x = Math.pow(prex - curX, 2);
		double _y = Math.pow(prey - curY, 2);
		double distance = Math.sqrt(_x + _y);
		return distance;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point cur = new Point((int)event.getX(), (int)event.getY());
		// On the first event of a stroke the line starts and ends at the same point.
		if (oldpos.x < 0) {
			oldpos = cur;			
		}

		// Zero means no colour chosen yet: the chalk is white.
		if(selectColor == 0){ selectColor = Color.parseColor("#ffffff"); }
		Paint paint = new Paint();
		paint.setColor(selectColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(hutosa);
		// The chalk texture is decoded on each event and tiled in both directions under the
		// stroke.
		Shader shader = new BitmapShader(
				BitmapFactory.decodeResource(getResources(), R.drawable.chalk_pt_white),
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		paint.setShader(shader);
		// The filter multiplies the texture's colour channels by selectColor's, tinting the white
		// chalk to the chosen colour.
		LightingColorFilter filter =
				new LightingColorFilter(selectColor, 1);
		paint.setColorFilter(filter);
		bmpCanvas.drawLine(oldpos.x, oldpos.y, cur.x, cur.y, paint);
		//バグあり（不要なドローが発生するので逐次保存用変数を設ける）
		Log.e("getDistance",String.valueOf(getDistance(prex, prey, cur.x, cur.y)));
		
		// first starts false, so the first event always stamps; after that only events more than
		// 50 pixels from the last stamp, held in prex and prey, do.
		if(!first || getDistance(prex, prey, cur.x, cur.y)>50){
			first = true;
			
			//星の描画
			Path starPath = new Path();
			Paint starPaint = new Paint();
			starPaint.setColor(Color.YELLOW);
			starPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// 1.2566371 is 2π/5 radians, a fifth of a turn, so the star's points lie 72 degrees
			// apart on a circle of radius r around the touch point.
			float angle=0f,angleSub=1.2566371f,angleSub2=1.2566371f*2f;
			float r = 10f;
			PointF center = new PointF(cur.x, cur.y);


			float dx1 = (float) (r*Math.sin(angle + angleSub));
			float dx2 = (float) (r*Math.sin(angle + angleSub2));
			float dy1 = (float) (r*Math.cos(angle + angleSub));
			float dy2 = (float) (r*Math.cos(angle + angleSub2));


			// Starting at the top point and joining every second vertex traces a five-pointed
			// star; FILL_AND_STROKE fills its centre.
			starPath.moveTo(center.x, center.y - r);

			starPath.lineTo(center.x - dx2, center.y - dy2);
			starPath.lineTo(center.x + dx1, center.y-dy1);
			starPath.lineTo(center.x - dx1, center.y-dy1);
			starPath.lineTo(center.x + dx2, center.y-dy2);
			starPath.lineTo(center.x, center.y - r);
			
			bmpCanvas.drawPath(starPath, starPaint);
		      prex = cur.x;
		      prey = cur.y;
		      
		      Paint p = new Paint();
		      // back is drawn with its top-left corner at the touch point, while the star is
		      // centred there.
		      bmpCanvas.drawBitmap(back, cur.x, cur.y, p);
			
		}
		
		// Down events never stamp keshi; only move and up events do.
		if((event.getAction()==MotionEvent.ACTION_UP ||event.getAction()==MotionEvent.ACTION_MOVE) && erase){
			Paint p = new Paint();
			bmpCanvas.drawBitmap(keshi, cur.x, cur.y, p);
		}
		
		oldpos = cur;
		// Resetting oldpos on up makes the next touch start a new stroke instead of joining the
		// last one.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			oldpos = new Point(-1,-1);
		}	

		invalidate();    
		
		return true;
	}
	
}
