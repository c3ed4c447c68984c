/*
 * Draws the bar under the title strip and slides it to the focused column. move sets the target
 * column, and each onDraw steps the bar 10 px toward it and posts another redraw until it arrives.
 * A draw at rest calls completeMove, which asks the TitleLayout to load content for the index
 * stored by setPageIndex. setTitleLayout must be called before the view first draws at rest, and
 * onDestroy frees the bitmaps so later draws show nothing.
 */
package com.weltetia.app.tv.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;

public class TitleScrollView extends View implements MyActivity.DestroyListener {
	private final String TAG = "TitleScrollView";
	public static final String HAIERTV = "haierTV";

	public static final String HISENSETV = "hisenseTV";

	public static final String PHILIPS_1 = "philipsTV1";
	Paint paint = new Paint();
	RectF viewRectf = new RectF();
	Rect bitmapRect = new Rect();
	/** 当前View，Item的宽度 **/
	int thisWidth = 0;
	float ItemWidth = 0;
	/** 移动到哪一格 */
	int currItem = 0;
	/** 当前此刻距离左边的位置 */
	private float currLocationLeft = 0;
	/** 每次在循环中移动的距离 */
	private final int MOVE_GAP = 10;

	private float top = 5;
	private float bottom = 18;

	private Bitmap default_Bitmap = null;
	private Bitmap focus_Bitmap = null;
	private Bitmap curr_Bitmap = null;
	// 当前焦点的标题
	private View view = null;
	private int index;

	// 加载数据所用
	private TitleLayout titleLayout = null;

	public TitleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		default_Bitmap = BitmapUtil.readBitMap(R.drawable.home_titlebar_scroll_default);
		focus_Bitmap = BitmapUtil.readBitMap(R.drawable.home_titlebar_scroll_focus);
		curr_Bitmap = default_Bitmap;

		// Both bitmaps are drawn through this source rect, sized from the default one.
		bitmapRect.set(0, 0, default_Bitmap.getWidth(),default_Bitmap.getHeight());
		// top and bottom are pixel offsets taken from partner-specific dimensions, bounding the
		// bar vertically.
		if("hisenseTV".equals(Configuration.getProperty("partner"))){
			top = DPIUtil.dip2pxByMultiples(getContext().getResources().getDimension(R.dimen.scroll_top_1_6));
			bottom =  DPIUtil.dip2pxByMultiples(getContext().getResources().getDimension(R.dimen.scroll_bottom_2_6));
		}
		else{
			top = DPIUtil.dip2pxByMultiples(getContext().getResources().getDimension(R.dimen.scroll_top_2_1));
			bottom = DPIUtil.dip2pxByMultiples(getContext().getResources().getDimension(R.dimen.scroll_bottom_3_6));
		}
	}
	public void setPageIndex(int index,View view){
		this.view = view;
		this.index = index;
	}
	public void setTitleLayout(TitleLayout l) {
		titleLayout = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		thisWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division happens before the float conversion: a 1000 px width gives ItemWidth
		// 333.
		ItemWidth = thisWidth / TitleLayout.MAX_ITEM;
		viewRectf.set(currLocationLeft, top, currLocationLeft + ItemWidth,
				bottom);
	}

	public void setHighlight(boolean isHighlight) {
		if (isHighlight)
			curr_Bitmap = focus_Bitmap;
		else
			curr_Bitmap = default_Bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (curr_Bitmap != null) {
			canvas.drawBitmap(curr_Bitmap, bitmapRect, viewRectf, paint);
			// The target is currItem times ItemWidth; with ItemWidth 640, moving to column 2 aims
			// at 1280 and takes 128 frames of 10 px from 0.
			if (currLocationLeft != currItem * ItemWidth) { // 如果位置没有到指定的位置的话
				// 判断移动方向
				if (currLocationLeft > currItem * ItemWidth) { // 从右边向左边移动
					last();
				} else if (currLocationLeft < currItem * ItemWidth) {
					next();
				}
				// Redraw requests repeat until the target is reached, which is what animates the
				// bar.
				postInvalidate();
			} else
				completeMove();
		}

	}

	/**
	 * Description： 给一个标题条的item，移动到哪一个地方
	 * 
	 * @param item
	 */
	public void move(int item) {
		if (Log.V) {
			Log.v(TAG, "move item = " + item);
		}
		// Only columns below MAX_ITEM are accepted; others are logged and ignored.
		if (item < TitleLayout.MAX_ITEM) {
			if (Log.I) {
				Log.i(TAG, "start Move Scroll！");
			}
			currItem = item;
			postInvalidate();
		} else {
			if (Log.E) {
				Log.e(TAG, "Parameter item Exceed Max_item");
			}
		}
	}

	/**
	 * <b>Description：</b> 往向前移动
	 * 
	 * @return void
	 */
	private void next() {
		currLocationLeft += MOVE_GAP;
		// Clamped so the last step lands exactly on the target and the equality check in onDraw
		// ends the loop.
		if (currLocationLeft >= currItem * ItemWidth) {
			currLocationLeft = currItem * ItemWidth;
		}
		// 给其辅助的Rect重新定义
		viewRectf.set(currLocationLeft, top, currLocationLeft + ItemWidth,
				bottom);
	}

	/**
	 * <b>Description：</b> 往退后走
	 * 
	 * @return void
	 */
	private void last() {
		currLocationLeft -= MOVE_GAP;
		if (currLocationLeft < currItem * ItemWidth) {
			currLocationLeft = currItem * ItemWidth;
		}
		viewRectf.set(currLocationLeft, top, currLocationLeft + ItemWidth,
				bottom);
	}

	/**
	 * 一次移动完成后执行 一次动画完成后，加载相应的内容
	 */
	private void completeMove() {
		titleLayout.loadData(index,view);
		if (Log.I) {
			Log.i(TAG, "Load complete...");
		}
	}

	@Override
	public void onDestroy() {
		if (default_Bitmap != null && !default_Bitmap.isRecycled()) {
			default_Bitmap.recycle();
		}
		if (focus_Bitmap != null && !focus_Bitmap.isRecycled()) {
			focus_Bitmap.recycle();
		}
		// curr_Bitmap is cleared too, so onDraw skips both drawing and the completeMove call once
		// the bitmaps are released.
		curr_Bitmap = null;
		focus_Bitmap = null;
		default_Bitmap = null;
	}
}
