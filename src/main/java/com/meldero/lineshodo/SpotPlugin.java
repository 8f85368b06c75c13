/*
 * Plugin methods that forward to waffle_activity. Most start the lineshodo activity with a "game"
 * extra naming the mode and, where given, a "weburl"; the rest pass a source string or a
 * navigation call straight on. sendPuzzle reacts to a SEND intent whose text is exactly PUZZLEGAME
 * by opening game mode 2 with the intent's puzzleurl extra.
 */
package com.meldero.lineshodo;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.zalraren.jsWaffle.model.WafflePlugin;

public class SpotPlugin extends WafflePlugin {
	
	private LocationManager locationManager;
	private static final int REQUEST_CODE = 0;
	private static final int AR_CODE = 1;  
	/**
	 * Does nothing unless the activity was started by a SEND intent with extras; a missing text
	 * extra counts as the empty string and is ignored as well.
	 */
	public void sendPuzzle() {
		Intent incoming = waffle_activity.getIntent();
	    String action = incoming.getAction();
	    if("android.intent.action.SEND".equals(action)) {
	        Bundle extras = incoming.getExtras();
	        if (extras != null) {
	        	
	            CharSequence code = extras.getCharSequence("android.intent.extra.TEXT");
	            //code.toString() で値が取り出せる
	            String text = (code == null) ? "" : code.toString();
	            
	            if(text.equals("PUZZLEGAME")){
	            	// puzzleurl may be null; it is passed on unchecked as weburl.
	            	String url = incoming.getStringExtra("puzzleurl");
	            	Log.e("puzzleurl","text"+text);
	            	Log.e("puzzleurl","url"+url);
					Intent intent = new Intent(waffle_activity, lineshodo.class);
					intent.putExtra("game","2");
					intent.putExtra("weburl",url);
					waffle_activity.startActivity(intent);
	            }
	        }
	    }
	}
	public void goTOP() {
		waffle_activity.goTOP();
	}
	public void goTOP2() {
		waffle_activity.goTOP2();
	}
	/**
	 * goGAME, goGAME2, goGallery, restart and goHANSHI differ only in the game value (2, 3, 0, 1,
	 * 4), in whether a weburl is passed, and in adding FLAG_ACTIVITY_NEW_TASK (goGAME2 and
	 * goGallery).
	 */
	public void goGAME(String url){
		Intent intent = new Intent(waffle_activity, lineshodo.class);
		intent.putExtra("game","2");
		intent.putExtra("weburl",url);
		waffle_activity.startActivity(intent);
	}
	public void goGAME2(String url){
		Intent intent = new Intent(waffle_activity, lineshodo.class);
		intent.putExtra("game","3");
		intent.putExtra("weburl",url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		waffle_activity.startActivity(intent);
	}
	public void goGallery(){
		Log.e("goGallery","goGallery");
		Intent intent = new Intent(waffle_activity, lineshodo.class);
		intent.putExtra("game","0");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		waffle_activity.startActivity(intent);
	}
	public void restart(){
		Log.e("restart","restart");
		Intent intent = new Intent(waffle_activity, lineshodo.class);
		intent.putExtra("game","1");
		waffle_activity.startActivity(intent);
	}
	public void goHANSHI(String url){
		Intent intent = new Intent(waffle_activity, lineshodo.class);
		intent.putExtra("game","4");
		intent.putExtra("weburl",url);
		waffle_activity.startActivity(intent);
	}
	public void test(){
		Log.e("test","test");
		waffle_activity.callJsEvent("javascript:alert('test');");
	}
	public void test2(String str){
		Log.e("test2","test2");
			waffle_activity.callJsEvent("javascript:alert('test');");
		}
	public void selectHanshi(String src){
		Log.e("selectHanshi","selectHanshi");
		waffle_activity.selectHanshi(src);
	}
	public void selectHanshi2(String src){
		Log.e("selectHanshi2","selectHanshi2");
		waffle_activity.selectHanshi2(src);
	}
	public void selectTehon(String src){
		Log.e("selectTehon","selectTehon");
		waffle_activity.selectTehon(src);
	}
	public void selectTehon2(String src){
		Log.e("selectTehon2","selectTehon2");
		waffle_activity.selectTehon2(src);
	}
	public void selectBack(String src){
	}	
	public void close(){
      waffle_activity.close();
}
	
}
