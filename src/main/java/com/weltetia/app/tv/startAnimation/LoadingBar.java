/*
 * Turns a SeekBar into a looping progress display that ignores touches. From construction, a
 * Handler tick every 50 ms moves progress from 0 up to 100 and then wraps. The same tick steps the
 * animated layer of the progress drawable through frames 1, 2, 0. A pre-draw listener finds that
 * animated layer for the tick to use. Calling stopAnimation, or detaching the bar from its window,
 * ends the ticks for good and stops the drawable.
 */
package com.weltetia.app.tv.startAnimation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.BitmapUtil;

public class LoadingBar extends SeekBar implements View.OnTouchListener {
	private Drawable thumb;
	private BitmapDrawable bgOne;
	private BitmapDrawable bgTwo;
	private BitmapDrawable bgThree;
	public LoadingBar(Context context) {
		super(context);
		init();
	}
	
	public LoadingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LoadingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setOnTouchListener(this);// 设置监听事件  重写onTouch方法  返回true  使设定的TouchListener 响应用户动作
		this.setMax(MAX);// 设置Max为100
		
		thumb=BitmapUtil.getDrawable(R.drawable.loading_bar_thumb);
		this.setProgressDrawable(BitmapUtil.getDrawable(R.drawable.loading_bar_x));
		this.setThumb(thumb);
		
		// The tick chain starts before the bar is attached. Until the pre-draw listener finds the
		// animated layer, ticks only advance progress.
		handler.sendEmptyMessageDelayed(REFRESH_LOAIDNG_VIEW, INTERVAL);
		
		this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

			@Override
			public boolean onPreDraw() {
				// The progress drawable must be a LayerDrawable or this cast throws; this runs
				// before every draw and keeps the last animated layer, which it starts until
				// stopAnimation.
				LayerDrawable drawable=(LayerDrawable) getProgressDrawable();// drawble中可以含有不同个数的layer 也可以含有其他的子drawable
				for(int i=0;i<drawable.getNumberOfLayers();i++){
					Drawable d=drawable.getDrawable(i);
					if(d instanceof AnimationDrawable){
						animationDrawable=(AnimationDrawable) d;
						if(!stopFlag)animationDrawable.start();
					}
				}
				return true;// 返回true 继续onDraw
			}
			
		});
		
	}

	/**
	 * Consuming every touch means the user can never drag the thumb.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	/**
	 * Uses the thumb loaded in init, so init must already have run.
	 */
	public int getThumbWidth(){
		return thumb.getMinimumWidth();
	}

	private boolean stopFlag=false;
	private AnimationDrawable animationDrawable;
	private int currentFrame=0;
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LOAIDNG_VIEW:
				// Returning without re-posting ends the chain. Nothing shown clears stopFlag, so
				// stopping is permanent.
				if(stopFlag)return;
				
				currentFrame++;
				if(animationDrawable!=null){
					
					// currentFrame goes 1, 2, then is reset to -1, so the next increment gives 0
					// and the frames repeat 1, 2, 0, 1, 2, 0.
					switch (currentFrame%3) {
					case 0:
						animationDrawable.selectDrawable(0);
						break;
					case 1:
						animationDrawable.selectDrawable(1);
						break;
					case 2:
						animationDrawable.selectDrawable(2);
						currentFrame=-1;
						break;
					}
				}
				
				if(animationDrawable!=null)animationDrawable.start();
				int pre=getProgress();
				pre++;
				// Progress climbs one step per tick, and 101 wraps to 0. A full sweep therefore
				// takes 101 ticks, about 5.05 s.
				if(pre>MAX){
					pre=0;
				}
				setProgress(pre);
				
				
				handler.sendEmptyMessageDelayed(REFRESH_LOAIDNG_VIEW, INTERVAL);
				break;
			}
		}
		
	};
	
	/**
	 * Setting the flag also stops the pre-draw listener from restarting the drawable.
	 */
	public void stopAnimation(){
		stopFlag=true;
		if(animationDrawable!=null && animationDrawable.isRunning())animationDrawable.stop();
	}
	
	/**
	 * A bar taken off its window, as when its screen closes, stops too.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}
	
	public static final int MAX=100;
	public static final int INTERVAL=50;
	public static final int REFRESH_LOAIDNG_VIEW=2;
}
