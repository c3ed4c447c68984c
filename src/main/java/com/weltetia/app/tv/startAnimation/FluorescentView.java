/*
 * Draws a drifting cloud of particles that rise from an origin point given to reset. A Handler
 * tick every INTERVAL ms moves each particle and drops any that are expired or off screen. It
 * sometimes adds one or two new particles at the origin, then swaps in the new list and
 * invalidates. Each draw queues the next tick, so drawing and ticking keep each other going until
 * stopAnimation. The three particle bitmaps are static, so all instances share them.
 */
package com.weltetia.app.tv.startAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;

import java.util.ArrayList;
import java.util.Random;

public class FluorescentView extends View {
	private int startX=0;// 原点
	private int startY=0;// 原点
	private Random random=new Random();
	/**随机半径及水平偏移的取值范围*/
	protected static final int RANDOM_NUM=3;
	/**最大数量*/
	protected static final int MAX_SIZE=12;
	public FluorescentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FluorescentView(Context context) {
		super(context);
		init();
	}

	public FluorescentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Each construction reloads the three bitmaps into the static fields, replacing those every
	 * other instance draws with.
	 */
	private void init() {
		one=BitmapUtil.readBitMap(R.drawable.loading_pop_one);
		two=BitmapUtil.readBitMap(R.drawable.loading_pop_two);
		three=BitmapUtil.readBitMap(R.drawable.loading_pop_three);
	}
	
	/**
	 * Only particles spawned later use the new origin. While the origin is (0,0), draw returns
	 * before queuing a tick, so no ticks run until a later draw happens.
	 */
	public void reset(int startX,int startY){
		this.startX=startX;
		this.startY=startY;
	}
	
	
	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}
	
	private static Bitmap one;
	private static Bitmap two;
	private static Bitmap three;
	private ArrayList<FluorescentRound> rounds=new ArrayList<FluorescentRound>();
	/**
	 * Cleared while draw runs. A tick only replaces the list and invalidates when this is true.
	 */
	private boolean hasDrawComplete=false;
	private boolean stopFlag=false;
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		hasDrawComplete=false;
		Paint paint=new Paint();
		if(startX==0 && startY==0){
			hasDrawComplete=true;
			return;
		}
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);// 抗锯齿的设置
		for(FluorescentRound round:rounds){
			paint.setAlpha(round.getAlpha());
			
			// The bitmap is picked at random for each particle on every frame, so a particle
			// switches between the three images. A null bitmap is simply not drawn.
			switch (random.nextInt(3)) {
			case 0:
				if(one!=null)canvas.drawBitmap(one, round.getCx(), round.getCy(), paint);
				break;
			case 1:
				if(two!=null)canvas.drawBitmap(two, round.getCx(), round.getCy(), paint);
				break;
			case 2:
				if(three!=null)canvas.drawBitmap(three, round.getCx(), round.getCy(), paint);
				break;
			}
		}
		
		hasDrawComplete=true;
		
		// A draw queues one tick unless one is queued already, so draws for other reasons start
		// no second chain; that tick's invalidate causes the next draw.
		if(!handler.hasMessages(REFRESH_VIEW))handler.sendEmptyMessageDelayed(REFRESH_VIEW, INTERVAL);
	}

	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// Returning here skips the invalidate, so no later draw queues another tick and
				// the chain ends.
				if(stopFlag)return;
				
				
				// Each tick moves a particle right by 0 to 2 px or left by 0 to 4 px, so the drift
				// leans left. It also moves up by 1 to 5 px, about 30 px a second at 10 ticks a
				// second.
				for(FluorescentRound round:rounds){
					if(random.nextInt(2)==0){
						round.setCx(round.getCx()+random.nextInt(RANDOM_NUM));
					}else{
						round.setCx(round.getCx()-random.nextInt(5));
					}
					round.setCy(round.getCy()-random.nextInt(5)-1);
				}
				
				long thisTime=System.currentTimeMillis();
				ArrayList<FluorescentRound> temp=new ArrayList<FluorescentRound>();
				// A particle survives only while younger than its lifetime and strictly inside the
				// DPIUtil screen bounds, so one at x=0 is removed.
				for(FluorescentRound round:rounds){
					if((thisTime-round.getStartTime())<round.getLifeTime() && 
							(round.getCx()>0 && round.getCx()<DPIUtil.getWidth()) && 
							(round.getCy()>0 && round.getCy()<DPIUtil.getHeight()))
						temp.add(round);
				}
				
				// About one tick in three adds particles, and only when fewer than MAX_SIZE
				// survive. Adding two to 11 survivors gives 13.
				if(random.nextInt(3)==0 && temp.size()<MAX_SIZE){
					int num=random.nextInt(2)+1;
					for(int i=0;i<num;i++){
						temp.add(new FluorescentRound(startX, startY, random.nextInt(RANDOM_NUM)+1, thisTime, 
								random.nextInt(2000)+2000, random.nextInt(50)+50));
					}
				}
				
				// When false, this tick's work is thrown away and nothing invalidates, so the
				// chain goes on only if some other draw occurs.
				if(hasDrawComplete){
					rounds=temp;
					FluorescentView.this.invalidate();
				}
				break;
			}
		}
	};
	
	public static final int INTERVAL=100;
	public static final int REFRESH_VIEW=1;

	public void stopAnimation(){
		stopFlag=true;
	}
}
