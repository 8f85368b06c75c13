/*
 * A holder passed as the single argument to the app's AsyncTasks: WebImageTask reads url and type,
 * while SetWallTask and goseiImgTask read the sizes, views and bitmap. The fields are public, so
 * the setters are optional.
 */
package com.meldero.lineshodo;

import android.graphics.Bitmap;

public class Param {
	public String url;
	public String type;
	public int sizes_w;
	public int sizes_h;
	public DrawNoteView dv;
	public Bitmap bmp;
	public MatrixImageView iv;
	public BackView back;
	
	public Param(){
	}
	public void seturl(String url){
		this.url = url;
	}
	public void settype(String type){
		this.type = type;
	}
	public void setsizes_w(int sizes_w){
		this.sizes_w = sizes_w;
	}
	public void setsizes_h(int sizes_h){
		this.sizes_h = sizes_h;
	}
	public void setDrawNoteView(DrawNoteView dv){
		this.dv = dv;
	}
	public void setMatrixImageView(MatrixImageView iv){
		this.iv = iv;
	}
	public void setBitmap(Bitmap bmp){
		this.bmp = bmp;
	}
	public void setBackView(BackView back){
		this.back = back;
	}
}
