/*
 * Draws text in two looks: bold, size 25 and blue while selected, normal, size 20 and white
 * otherwise. On each switch it measures and lays out again so the view's size follows the text
 * size.
 */
package com.weltetia.app.tv.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class JDTextView extends TextView{

	/**
	 * Starts true, so a view first drawn unselected measures again once; a later change between
	 * states measures again each time.
	 */
	private boolean hasSeleted = true;
	public JDTextView(Context context) {
		super(context);
	}
	
	public JDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public JDTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isSelected()){
			getPaint().setFakeBoldText(true);
			getPaint().setTextSize(25);
			if(!hasSeleted){
				hasSeleted = true;
				reMeasure();
			}
			setTextColor(0xff238bf3);
		}else{
			getPaint().setFakeBoldText(false);
			getPaint().setTextSize(20);
			if(hasSeleted){
				hasSeleted = false;
				reMeasure();
			}
			setTextColor(Color.WHITE);
		}
	}
	
	private void reMeasure(){
		onMeasure(10000, 10000);
		requestLayout();
		invalidate();
	}

}
