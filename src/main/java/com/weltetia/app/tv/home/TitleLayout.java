/*
 * Horizontal, paged strip of title buttons for a TV home screen. setTitles builds one LinearLayout
 * page per three titles, and onLayout places those pages side by side. When a button gains focus,
 * the strip restyles all titles, tells the TitleScrollView which column to slide its bar to, shows
 * or hides the arrow views and scrolls one page width through the Scroller. When that bar stops,
 * TitleScrollView calls loadData, which notifies the OnChangeItemListener once per new index.
 * setDirectionView and setTitleScrollView must run before titles are set and focus moves, because
 * those paths dereference the arrow, background and scroll views.
 */
package com.weltetia.app.tv.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.entity.HomeLayout;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;

import java.util.ArrayList;

/**
 * <b>Description：</b> Title ViewGroup
 **/
public class TitleLayout extends ViewGroup implements View.OnFocusChangeListener,
		View.OnClickListener {

	private final String TAG = "TitleLayout";
	/** 一个Button和Item底部的距离 */
	private final int BUTTON_BOTTOM_PADDING = 10;
	/** 每一个Item的最小字号 */
	private static final int BUT_TEXT_MIN_SIZE = DPIUtil.isHigh() ? 42 : 28;
	/** 每一个Item的最大字号 */ 
	private static final int BUT_TEXT_MAX_SIZE = DPIUtil.isHigh() ? 54 : 36;
	/** 一页之中有多少个Item */
	public static final int MAX_ITEM = 3;
	/**
	 * Passed to Scroller.startScroll as the duration, so each page slide takes 1500 ms.
	 */
	public final int SNAP_VELOCITY = 1500;
	
	/**
	 * Stored as tags on the arrow views so the shared click listener can tell left from right.
	 */
	private final int ARROW_LEFT_ID = 0;
	private final int ARROW_RIGHT_ID = 1;
	
	/**标题滚动条***/
	private TitleScrollView titleScrollView = null;
	/**向左/向右***/
	private View leftView = null, rightView = null;
	/**标题滚动条的背景***/
	private View backGroundView = null;
	/** 辅助移动 */
	public Scroller mScroller = null;
	/**是否高亮(主要服务于标题滚动条)***/
	private boolean isHighLight = false;//是否变亮 
	/**当前这个页***/
	private int currPageId = 0;
	/**最大页数***/
	private int maxPage = 0;
	/** 当前View的宽 */
	public int mThisLayoutWidth = 0;
	/**上一个焦点View**/
	private View lastFocusView = null;
	/**监听接口***/
	private OnChangeItemListener mListener;
	/**最后一次加载的View*/
	private int lastLoadId = -1;
	/**标题数组***/
	private Button[] mTitleBut = null;
	/**标题数据***/
	private ArrayList<?> mTitleData = null;
	/**背景色***/
	private TitleLayoutBackgroundDrawable mDrawable = null;
	
	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化布局
	 */
	private void init(Context context) {
		mScroller = new Scroller(context);
		setFocusable(true);
		// thisLayout is a field initializer, which runs before the constructor body, so it is
		// already set when init registers it.
		setOnFocusChangeListener(thisLayout);
		mDrawable =new TitleLayoutBackgroundDrawable(context);
	}

	/**
	 * <p>
	 * <b>设置标题</b>
	 * </p>
	 * 
	 * @param array
	 *            标题
	 */
	public void setTitles(ArrayList<?> array) {
		if (array != null && array.size() > 0) {

			// Page count rounds up: 7 titles give 7/3 = 2 plus 1 for the remainder, so maxPage is
			// 3.
			maxPage = array.size() / MAX_ITEM;
			if (array.size() % MAX_ITEM > 0) {
				maxPage++;
			}

			mTitleData = array;
			mTitleBut = new Button[mTitleData.size()];
			// Old pages are dropped so a second call rebuilds the strip from scratch, with
			// mTitleBut sized to the new data.
			removeAllViews();
			
			// mThisLayoutWidth is set in onMeasure. If titles are set before the first measure,
			// itemWidth is 0 here and onMeasure sizes the buttons.
			int itemWidth = mThisLayoutWidth / MAX_ITEM;
			int but_height_dip = 0;
			// Button height comes from a partner-specific dimension and is then scaled by DPIUtil.
			if("hisenseTV".equals(Configuration.getProperty("partner"))){
				but_height_dip =(int)getContext().getResources().getDimension(R.dimen.title_but_height_10);
			}
			else{
				but_height_dip = (int)getContext().getResources().getDimension(R.dimen.title_but_height_14);
			}
			LinearLayout mItemLayout = null;

			int itemSize = mTitleData.size();
			for (int i = 0; i < itemSize; i++) {
				// 新建一容纳3个Button的LinearLayout布局
				if (i % MAX_ITEM == 0) {
					mItemLayout = new LinearLayout(getContext());
					mItemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
					// 给每一个LinearLayout赋值ID，方便指定对应的Item焦点放到指定的内容上
					int pageId = i / MAX_ITEM;
					mItemLayout.setTag(pageId);
				}
				// Each element of the list must be a HomeLayout, or this cast fails.
				HomeLayout homeLayout = (HomeLayout) mTitleData.get(i);
				// 新建一Button对象
				Button but = new Button(getContext());
				but.setFocusableInTouchMode(true); // 设置其能获取到焦点
				but.setOnFocusChangeListener(TitleLayout.this); // 焦点变化监听
				but.setOnClickListener(this);

				// 设置每一个Button距离父容器的宽和高
				but.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,
						DPIUtil.dip2pxByMultiples(but_height_dip)));
				// The tag holds the global title index, which onFocusChange, setItemFocus and the
				// arrow listener all use to index mTitleBut and mTitleData.
				but.setTag(i);
				but.setPadding(0, 0, 0, BUTTON_BOTTOM_PADDING);
				but.setTextColor(getResources().getColor(R.color.lighter_gray));
				but.getPaint().setFakeBoldText(true); // 设置字体加粗
				// A blank title leaves the button with no text and no styling here; the first
				// title starts in the enlarged, focused look.
				if (!homeLayout.getTitle().trim().equals("")) {
					but.setText(homeLayout.getTitle());
					if(i == 0){
						but.setShadowLayer(3f, 1f, 1f, Color.BLACK);
						but.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUT_TEXT_MAX_SIZE);
						but.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.home_title_focus));
					}
					else{
						but.setShadowLayer(3f, 4f, 4f, Color.BLACK);
						but.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUT_TEXT_MIN_SIZE);
						but.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.home_title_default));
					}
				}
				// 盛装由Button组成的容器
				mTitleBut[i] = but;
				mItemLayout.addView(but);
				// A page is attached after its third button, or after the last title when the
				// final page is short: 7 titles give pages of 3, 3 and 1 buttons.
				if (i % MAX_ITEM == 2) {
					addView(mItemLayout); // TitleLayout添加筐
				} else if (itemSize - 1 == i) {
					addView(mItemLayout);
				}
			}
			// controlArrow reads rightView and leftView, so setDirectionView must already have
			// run.
			controlArrow(0);
			// Focus goes to the first title and the strip scrolls back to the start of page 0.
			mTitleBut[0].requestFocus();
			scrollTo(0, 0);
			postInvalidate();

		}
	}

	/**
	 * 把每一页的标题条依次横向排列
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each page is placed right after the previous one; since every page is measured at the
		// full width, page n starts at n times mThisLayoutWidth, the same offset the Scroller
		// targets.
		int childLeft = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				int childViewWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childViewWidth,
						childView.getMeasuredHeight());
				childLeft += childViewWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 取到当前View的宽
		mThisLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; mTitleBut != null && i < mTitleBut.length; i++) {
			// Buttons are resized to a third of the current width on each measure, e.g. 1920 px
			// gives 640 px, which also covers titles set before the first measure.
			mTitleBut[i].getLayoutParams().width = mThisLayoutWidth / MAX_ITEM;
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Each page is measured with the full width and height specs, so each page spans one
			// layout width and the strip's height.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setOnChangeItemListener(OnChangeItemListener l) {
		mListener = l;
	}

	/**
	 * Runs for each title button, since every button registers this object as its focus listener;
	 * the layout itself uses thisLayout instead.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// 控制动画移到此ID规定的位置
		// 得到一个当前的button
		if (hasFocus) {
			 // 所有的标题恢复未选中效果
			setTitleLosesfocus();
			Button currBut = (Button) view;
			int itemIndex = (Integer) currBut.getTag(); // 获取对应Button的ID
			setItemFocus(itemIndex); // 如果Item有内容，设置图片为选中效果;

			// Column within the page: global index 4 gives column 1, where the bar slides; the
			// scroll view also keeps the global index for the later loadData call.
			itemIndex %= MAX_ITEM;
			titleScrollView.setPageIndex((Integer)currBut.getTag(), view);
			titleScrollView.move(itemIndex);
			setHighlight(true);
			// 获取当前Button的Parent
			LinearLayout parent = (LinearLayout) currBut.getParent();
			// The parent page's tag holds its page id, set in setTitles.
			int pageId = (Integer) parent.getTag();
			
			// Arrows use the 1-based page number: right shows while it is below maxPage, left once
			// it exceeds 1.
			controlArrow(pageId+1);
			if(Log.D){
				Log.v(TAG, "parent Id = "+pageId+"---currId = "+currPageId);
			}
			// The scroll moves exactly one page width from the current page's offset, left or
			// right; on the same page nothing scrolls.
			if(pageId > currPageId){
				mScroller.startScroll(currPageId*mThisLayoutWidth, 0, mThisLayoutWidth, 0,
						SNAP_VELOCITY);
			}
			else if(pageId < currPageId){
				mScroller.startScroll(currPageId*mThisLayoutWidth, 0, -mThisLayoutWidth, 0,
						SNAP_VELOCITY);
			}
			lastFocusView = view;
			// lastFocusView is what setFocusButton and the arrow buttons return to later.
			currPageId  = pageId;
			postInvalidate();
		} else {
			// Losing focus to another title changes nothing here; only when no title holds focus
			// does the strip dim and make its buttons non-focusable, so focus re-enters through
			// the layout itself and thisLayout restores the last title.
			if(mTitleBut != null){
				boolean isFocus = false;
				for(int i=0;i<mTitleBut.length;i++){
					if(mTitleBut[i].isFocused()){
						isFocus = true;
					}
				}
				if(!isFocus){
					setHighlight(false);
					for(Button b : mTitleBut){
						b.setFocusable(false);
					}
					MyActivity.setAllowToRequestFocus(true);
				}
			}
		}
	}
	/**
	 * <p><b>控制向左/右</b></p>
	 * @param pageId 当前的页
	 */
	private void controlArrow(int pageId){
		Log.v(TAG,"pageId = "+pageId+"-----maxPage = "+maxPage);
		if(pageId < maxPage){
			rightView.setVisibility(View.VISIBLE);
		}
		else{
			rightView.setVisibility(View.GONE);
		}
		if(pageId > 1){
			leftView.setVisibility(View.VISIBLE);
		}
		else{
			leftView.setVisibility(View.GONE);
		}
	}

	/**
	 * 检验数据是否完整
	 * 
	 * @return
	 */
	private boolean checkData() {
		// setItemFocus and setTitleLosesfocus do nothing beyond logging until setTitles has filled
		// both the buttons and the data.
		return mTitleBut != null && mTitleBut.length > 0 && mTitleData != null
				&& mTitleData.size() > 0;
	}

	/**
	 * <b>Description：</b> 设置焦点
	 * 
	 * @param item
	 * @return void
	 */
	private void setItemFocus(int item) {
		if (checkData()) { // 如果数据没错的话

			HomeLayout HomeLayout = (HomeLayout) mTitleData.get(item);
			mTitleBut[item].setTextSize(TypedValue.COMPLEX_UNIT_PX, BUT_TEXT_MAX_SIZE);
			mTitleBut[item].setShadowLayer(3f, 1f, 1f, Color.BLACK);
					
			if (HomeLayout != null && HomeLayout.getTitle().trim().length() > 0) {
				mTitleBut[item].setBackgroundDrawable(BitmapUtil
						.getDrawable(R.drawable.home_title_focus));
			} else if (Log.E) {
				Log.e(TAG, "TitleData Tilte And Drawable Null!!!!"); // 标题为空
			}
		}
	}
	/**
	 * <p><b>标题条的滚动条设置高亮</b></p>
	 * @param isHigh
	 */
	private void setHighlight(boolean isHigh){
		// Acts only on a real change: the scroll bar swaps its bitmap, the background drawable
		// swaps its image, and the background view is invalidated to redraw it.
		if(isHighLight != isHigh){
			titleScrollView.setHighlight(isHigh);
			mDrawable.setHighLight(isHigh);
			backGroundView.invalidate();
			isHighLight = isHigh;
		}
	}
	/**
	 * 所有的标题（Button）都将失去焦点
	 * <p>
	 * <b>Description：</b>
	 * 
	 * @return void
	 */
	private void setTitleLosesfocus() {
		if (checkData()) { // 如果数据没错的话

			// Every title returns to the small, offset-shadow default look before the focused one
			// is enlarged.
			for (int i = 0; i < mTitleBut.length; i++) {
				HomeLayout HomeLayout = (HomeLayout) mTitleData.get(i);
				if (HomeLayout != null
						&& HomeLayout.getTitle().trim().length() > 0) { // 正确的数据
					mTitleBut[i].setBackgroundDrawable(BitmapUtil
							.getDrawable(R.drawable.home_title_default));
				} else {
					Log.e(TAG, "TitleData Tilte And Drawable Null !"); // 数据错误
				}
				mTitleBut[i].setShadowLayer(3f, 4f, 4f, Color.BLACK);
				mTitleBut[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, BUT_TEXT_MIN_SIZE);
			}
		} else {
			Log.e(TAG, "Data validation is not complete !");
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Steps the Scroller once per frame and keeps requesting redraws until the page slide
		// ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 设置焦点的View
	 */
	public void setFocusButton() {
		// Does nothing before any title has gained focus.
		if (lastFocusView != null) {
			lastFocusView.requestFocus();
		}
	}
	/**
	 * <p><b>控制向左/向右</b></p>
	 * @param leftview
	 * @param rightview
	 * @param background
	 */
	public void setDirectionView(View leftview, View rightview,View background){
		leftView = leftview;
		rightView = rightview;
		backGroundView = background;
		// The arrows and background never take focus, so D-pad focus stays on the title buttons;
		// arrow clicks move focus through the shared listener instead.
		backGroundView.setFocusable(false);
		backGroundView.setBackgroundDrawable(mDrawable);
		leftView.setFocusable(false);
		rightView.setFocusable(false);
		leftView.setTag(ARROW_LEFT_ID);
		rightView.setTag(ARROW_RIGHT_ID);
		
		leftView.setOnClickListener(LeftorRightOnClickListener);
		rightView.setOnClickListener(LeftorRightOnClickListener);
	}

	public TitleScrollView getTitleScrollView() {
		return titleScrollView;
	}

	public void setTitleScrollView(TitleScrollView titleScrollView) {
		this.titleScrollView = titleScrollView;
	}
	/**
	 * <p><b>内容加载 </b></p>
	 * @param index 加载的下标
	 * @param view 加载的View
	 */
	public void loadData(int index, View view){
		if (Log.V) {
			Log.v(TAG, "loadData index = "+index+"-lastIndex = "+lastLoadId);
		}
		// lastLoadId starts at -1 so the first index always loads; repeated calls for the same
		// index, such as each redraw of the resting scroll bar, are skipped.
		if(mListener != null && lastLoadId != index){
			mListener.onFocusItem(index, view);
			lastLoadId = index;
		}
	}
	
	public static interface OnChangeItemListener {
		/**
		 * <p>
		 * <b>获得焦点后回调, 用来更新数据</b>
		 * </p>
		 * 
		 * @param position
		 *            当前焦点的下标
		 * @param view
		 *            当前焦点的控件
		 */
		void onFocusItem(int position, View view);
	}

	@Override
	public void onClick(View view) {
		view.requestFocus();
	}
	
	/**
	 * When the layout itself gains focus and titles exist, every button is made focusable again
	 * and focus passes back to the last focused title.
	 */
	private View.OnFocusChangeListener thisLayout = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(checkData()){
					for(Button b :mTitleBut){
						b.setFocusable(true);
					}
					Log.v(TAG, "thisLayout-onFocusChange");
					setFocusButton();
				}
			}
		}
	};
	
	private View.OnClickListener LeftorRightOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				// An arrow click moves focus one title left or right by global index; before any
				// title has focus, or past the first or last title, the exception is caught and
				// printed and focus stays put.
				int ArrowId = (Integer)v.getTag();
				int lastViewId = (Integer)lastFocusView.getTag();
				if(ArrowId == ARROW_LEFT_ID){
					mTitleBut[lastViewId-1].requestFocus();
				}
				else{
					mTitleBut[lastViewId+1].requestFocus();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
