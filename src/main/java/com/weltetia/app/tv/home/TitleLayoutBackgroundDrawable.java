/*
 * Background for the title strip that stretches one of two bitmaps, a default or a highlighted
 * one, over its bounds. TitleLayout switches it through setHighLight and then invalidates the view
 * that holds it, since setting the flag alone does not redraw.
 */
package com.weltetia.app.tv.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.BitmapUtil;

public class TitleLayoutBackgroundDrawable extends BitmapDrawable{
	
	private boolean isHighLight = false;
	Bitmap defaultBitmap = null;
	Bitmap focusBitmap = null;
	private Paint paint = null;
	private Rect bitmapRect = null;
	private Rect rect = null;
	public TitleLayoutBackgroundDrawable(Context context){
		defaultBitmap = BitmapUtil.readBitMap(R.drawable.home_titlebar_bg_default);
		focusBitmap = BitmapUtil.readBitMap(R.drawable.home_titlebar_bg_focus);
		// The source rect uses the default bitmap's size for both images.
		bitmapRect = new Rect(0,0,defaultBitmap.getWidth(),defaultBitmap.getHeight());
		paint = new Paint();
	}
	@Override
	public void draw(Canvas canvas) {
		// The destination rect is the drawable's bounds, read at each draw so a resize is followed.
		rect = getBounds();
		if(isHighLight){
			canvas.drawBitmap(focusBitmap,bitmapRect,rect,paint );
		}
		else{
			canvas.drawBitmap(defaultBitmap,bitmapRect,rect,paint );
		}
	}
	public boolean isHighLight() {
		return isHighLight;
	}
	public void setHighLight(boolean isHighLight) {
		this.isHighLight = isHighLight;
	}
	
}
