/*
 * Builds a vertical bar of five radio-style tab buttons for a TV screen and opens the matching
 * screen when a tab is picked. On view creation the bar is sized from the screen height.
 * navigationInit then fills three parallel lists through the ButtonStyle and ButtonAction
 * constructors, and commit turns those lists into TabBarButtons whose ids equal their positions.
 * CheckedChangeListener maps a checked position to a tab flag and runs that tab's action through
 * ApplicationManager. When the host reports a new current screen, checkNoEvent moves the selection
 * without running an action by setting a one-shot flag on the listener.
 */
package com.weltetia.app.tv.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.category.CategoryFragment;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.frame.RadioStateDrawable;
import com.weltetia.app.tv.frame.TabBarButton;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.personal.PersonelActivity;
import com.weltetia.app.tv.shopping.ShoppingCarActivity;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.web.WebFragment;
import com.weltetia.common.controller.ShoppingCartController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.TaskModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The host must be a MainActivity: onAttach casts it, and view creation and commit read screen
 * metrics through that reference.
 */
public class NavigationFragment extends MyActivity implements MainActivity.OnCurrentMyActivityChangedListener {
	public static final String TAG = "NavigationFragment";
	
	private MainActivity mMainActivity;
	
	private View rootView;
	//首页
	private Button home_page;
	//分类
	private Button category_page;
	//购物车
	private Button car_page;
	//我的京东
	private Button my_jd_page;
	//更多
	private Button more_page;
	
	private View.OnClickListener mOnClickListener;
	
	public static final String NAVIGATION_FLAG = "com.360buy:navigationFlag";
	
	public static final String NAVIGATION_DISPLAY_FLAG = "com.360buy:navigationDisplayFlag";
	
	private boolean isFirstAdd = true;

	/**
	 * Tab flags are 1-based and equal a button's position plus one; navigation ids of the current
	 * screen use the same numbering, which is why onCurrentMyActivityChanged subtracts one.
	 */
	public static final int HOME_FLAG = 1;
	public static final int CATEGORY_FLAG = 2;
	public static final int CAR_FLAG = 3;
	public static final int MY_JD_FLAG = 4;
	public static final int MORE_FLAG = 5;
	
	/**
	 * Background selectors are indexed by button position in commit, in the same order as the
	 * flags, so a sixth position would fall outside this array.
	 */
	private static int[] iconId = new int[] {
		R.drawable.navigation_home_selector,
		R.drawable.navigation_category_selector,
		R.drawable.navigation_shoppingcar_selector,
		R.drawable.navigation_my_jingdong_selector,
		R.drawable.navigation_more_selector};
	private RadioGroup bottomRadioGroup;
	private RadioGroup.LayoutParams buttonLayoutParams;
	private ScrollView bottomBar;
	/**
	 * These are parallel lists filled in tab order: buttonActionList holds each tab's flag, and
	 * titleList and states hold its label and its drawable and shade values; commit reads entry i
	 * of each for button i.
	 */
	private List<Integer> buttonActionList;
	private List<String> titleList;
	private List<int[]> states;
	/**
	 * These shades are used by ButtonStyle(title, resId) and read when that constructor runs, so
	 * setDefaultShade only affects styles built after it is called.
	 */
	private int defaultOffShade, defaultOnShade;

	private int old = -1;
	
	/**
	 * A single instance is kept so that checkNoEvent can set its fields before triggering a check.
	 */
	private CheckedChangeListener radioGroupListener = new CheckedChangeListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		defaultOffShade = 0;
		defaultOnShade = 3;
		
		// The lists are created here so that navigationInit, which runs during view creation, has
		// lists to fill.
		buttonActionList = new ArrayList<Integer>();
		titleList = new ArrayList<String>();
		states = new ArrayList<int[]>();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		rootView = inflater.inflate(R.layout.navigation_right, container, false);
		bottomBar = (ScrollView) rootView.findViewById(R.id.navigation_bar);
		// The side padding is three units; commit subtracts the left padding twice, so both sides
		// must stay equal.
		bottomBar.setPadding(DPIUtil.dip2pxByMultiples(3), 0, DPIUtil.dip2pxByMultiples(3), 0);
		ViewGroup.LayoutParams lp = bottomBar.getLayoutParams();
		// The bar spans the screen height less 35 units; for example, a height of 720 in these
		// units gives 685, which commit later splits into five button slots.
		lp.height = DPIUtil.dip2pxByMultiples(DPIUtil.px2dipByMultiples(mMainActivity, DPIUtil.getHeight()) - 35);
		lp.width = DPIUtil.dip2pxByMultiples(44);
		bottomBar.setLayoutParams(lp);
		if (Log.D) {
			Log.d(TAG, "bottomBar getHeight()-->> "+bottomBar.getHeight());
			Log.d(TAG, "bottomBar getWidth()-->> "+bottomBar.getWidth());
			Log.d(TAG, "bottomBar getCHeight-->> "+ getCHeight());
			Log.d(TAG, "bottomBar DPIUtil.dip2pxByMultiples(48)-->> "+ DPIUtil.dip2pxByMultiples(48));
		}
		bottomRadioGroup = (RadioGroup) rootView.findViewById(R.id.navigation_button);
		bottomRadioGroup.setOnCheckedChangeListener(radioGroupListener);
		navigationInit();
		return rootView;
	}
	
	/**
	 * Selects radioId without running its action. The listener's oldFlag swallows the one callback
	 * that check raises, and mNow is set first so a later tap on a different tab still counts as a
	 * change. Nothing happens if radioId is already checked.
	 */
	private void checkNoEvent(Integer radioId) {
		if (Log.D) {
			Log.d(TAG, "radioId -->> "+radioId);
		}
		if(bottomRadioGroup.getCheckedRadioButtonId() != radioId) {
			// 没有事件的选中
			if (Log.D) {
				Log.d(TAG, "bottomRadioGroup.getCheckedRadioButtonId() != radioId -->> "+bottomRadioGroup.getCheckedRadioButtonId());
			}
			old = bottomRadioGroup.getCheckedRadioButtonId();
			radioGroupListener.setOldFlag(true);
			radioGroupListener.setmNow(radioId);
			bottomRadioGroup.check(radioId);
			if (Log.D) {
				Log.d(TAG, "old -->> "+old);
			}
			//控制焦点
			for(int i=0; i < bottomRadioGroup.getChildCount(); i++) {
				if(radioId == i) {
					//控制不获取焦点
					bottomRadioGroup.getChildAt(i).setFocusable(false);
				} else {
					//控制获取焦点
					bottomRadioGroup.getChildAt(i).setFocusable(true);
				}
			}
		}
	}

	class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		private int mNow = -1;
		private boolean oldFlag;
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// oldFlag is set by checkNoEvent; it consumes exactly one programmatic check and then
			// resets.
			if (oldFlag) {
				oldFlag = false;
			} else {
				// Re-checking the current position is ignored.
				if (mNow != checkedId) {
					int old = mNow;
					mNow = checkedId;
					if (Log.D) {
						Log.d(TAG, "onCheckedChanged checkedId-->> "+checkedId);
					}
					if (Log.D) {
						Log.d(TAG, "onCheckedChanged buttonActionList-->> "+ buttonActionList.size());
					}
					// Button ids equal positions, so position 1 yields CATEGORY_FLAG (2) from the
					// list.
					Integer index = buttonActionList.get(checkedId);
					ButtonAction action = new ButtonAction(index);
					// An action that must not stay highlighted silently puts the selection back on
					// the previous tab before it runs; actions built from an index pass true, so
					// they keep the selection.
					if (!action.isHighlight()) {
						checkNoEvent(old);
					}
					action.run();
				}
			}
		}

		public void setmNow(int mNow) {
			this.mNow = mNow;
		}

		public void setOldFlag(boolean oldFlag) {
			this.oldFlag = oldFlag;
		}
	}
	
	/**
	 * Wraps what a tab does when selected. Every constructor chain ends in the four-argument one,
	 * which records the index in buttonActionList only once, so building a new action on each tap
	 * leaves the list unchanged.
	 */
	public class ButtonAction {
		private boolean highlight;
		private Runnable mRunnable;
		private int index;
		public ButtonAction(int index) {
			// A new TaskModule is built for the flag on every call, so each selection starts from
			// fresh arguments.
			this(getNewFragment(index), index);
			if (Log.D) {
				Log.d(TAG, "ButtonAction this.index -->> "+this.index);
			}
		}
		public ButtonAction(final TaskModule intent, int index) {
			this(new Runnable() {
				@Override
				public void run() {
					ApplicationManager.go(intent);
				}
			}, index);
		}
		public ButtonAction(Runnable runnable, int index) {
			this(runnable, true, index);
		}
		public ButtonAction(Runnable runnable, boolean highlight, int index) {
			mRunnable = runnable;
			if (!buttonActionList.contains(index)) {
				buttonActionList.add(index);
			}
			setHighlight(highlight);
			if (Log.D) {
				Log.d(TAG, "buttonActionList -->> "+ buttonActionList.size());
			}
		}
		public void run() {
			mRunnable.run();
		}
		public boolean isHighlight() {
			return highlight;
		}
		public void setHighlight(boolean highlight) {
			this.highlight = highlight;
		}
	}
	//为各个Fragment初始化
	public TaskModule getNewFragment(int i)  {
		// Any value outside 1 to 5 returns null.
		TaskModule tm = null;
		Bundle args = new Bundle();
		switch (i) {
		case HOME_FLAG:
			HomeFragment.HomeTM homeTm = new HomeFragment.HomeTM();
			tm = homeTm;
			if (Log.D) {
				Log.d(TAG, "getNewFragment HomeTM-->> ");
			}
			homeTm.setBundle(args);
			break;
		case CATEGORY_FLAG:
			CategoryFragment.CategoryTM categoryTm = new CategoryFragment.CategoryTM();
			tm = categoryTm;
			if (Log.D) {
				Log.d(TAG, "getNewFragment CategoryTM-->> ");
			}
			String name= getMainActivity().getString(R.string.all_category);
			// Category opens at the root: id "0" and level 0, under the all-category title.
			args.putString("id", "0");
			args.putString("name", name);
			args.putInt("level", 0);
			categoryTm.setBundle(args);
			break;
		case CAR_FLAG:
			ShoppingCarActivity.ShoppingCarActivityTM ShoppingCarActivityTm = new ShoppingCarActivity.ShoppingCarActivityTM();
			tm = ShoppingCarActivityTm;
			ShoppingCarActivityTm.setBundle(args);
			break;
		case MY_JD_FLAG:
			PersonelActivity.PersonelActivityTM personelActivityTm = new PersonelActivity.PersonelActivityTM();
			tm = personelActivityTm;
			if (Log.D) {
				Log.d(TAG, "getNewFragment personel-->> ");
			}
			personelActivityTm.setBundle(args);
			break;
		case MORE_FLAG:
		    Bundle bundle = new Bundle();
		    String mHost = Configuration.getProperty("mHost");
	        String urlMore = Configuration.getProperty("urlMore");
	        urlMore = "http://" + mHost + urlMore;
	        bundle.putString("url", urlMore);
	        bundle.putInt(NAVIGATION_FLAG, MORE_FLAG);
	        WebFragment.WebFragmentTM webFragmentTM  =new WebFragment.WebFragmentTM();
	        webFragmentTM.setBundle(bundle);
	        tm = webFragmentTM;
			break;
		default:
			break;
		}
		return tm;
	}
	/**
	 * addTab has an empty body, so the constructor calls in its arguments do the work. They append
	 * titles, states and flags in the order 1 to 5, which must match iconId and the
	 * flag-to-position mapping.
	 */
	public void navigationInit() {
		addTab(new ButtonStyle("首页", R.drawable.tv_navigation_home_normal),
				new ButtonAction(HOME_FLAG));
		addTab(new ButtonStyle("分类", R.drawable.tv_navigation_category_normal),
				new ButtonAction(CATEGORY_FLAG));
		addTab(new ButtonStyle("购物车", R.drawable.tv_navigation_shopping_car_normal),
				new ButtonAction(CAR_FLAG));
		addTab(new ButtonStyle("我的京东", R.drawable.tv_navigation_my_jingdong_normal),
				new ButtonAction(MY_JD_FLAG));
		addTab(new ButtonStyle("更多", R.drawable.tv_navigation_more_normal),
				new ButtonAction(MORE_FLAG));
		commit();
	}
	// 提交
	public void commit() {
		// The group is cleared first so a repeated commit rebuilds the buttons rather than adding
		// a second set.
		bottomRadioGroup.removeAllViews();
		//相对于布局文件去掉左，右边的padding
		int width = bottomBar.getLayoutParams().width - bottomBar.getPaddingLeft() * 2;
		if (Log.D) {
			Log.d(TAG, "bottomBar.getHeight() -->> "+bottomBar.getHeight());
			Log.d(TAG, "bottomBar.getWidth -->> "+bottomBar.getWidth());
		}
		//相对于布局文件去掉底部的padding
		int height = (bottomBar.getLayoutParams().height - bottomBar.getPaddingBottom()) / 5;
		RadioStateDrawable.height = height;
		RadioStateDrawable.width = width;
		RadioStateDrawable.screen_width = DPIUtil.getWidth();
		if (Log.D) {
			Log.d(TAG, "width -->> " +width);
			Log.d(TAG, "height -->> " +height);
		}
		// Button size is in the same units as the bar: with a height of 720, (720 - 35) / 5 gives
		// 137 high, and 137 * 38 / 28 gives 185 wide after integer division.
		int buttonHeight = (int)((DPIUtil.px2dipByMultiples(mMainActivity, DPIUtil.getHeight())-35)/5);
		int buttonWidth = buttonHeight*38/28;
		if (Log.D) {
			Log.d(TAG, "-- >> commint() -->>buttonHeight"+buttonHeight+"-->> buttonWidth:"+buttonWidth);
			Log.d(TAG, "-- >> commint() -->>density:" + mMainActivity.getResources().getDisplayMetrics().density);
			Log.d(TAG, "-- >> commint() -->>width:" + DPIUtil.getWidth() +"  -->>height:" + DPIUtil.getHeight() +"-->>multiples:" + DPIUtil.getMultiples());
		}
		buttonLayoutParams = new RadioGroup.LayoutParams(
				DPIUtil.dip2pxByMultiples(buttonWidth),
				DPIUtil.dip2pxByMultiples(buttonHeight));
		
		for (int i = 0; i < buttonActionList.size(); i++) {
			TabBarButton temp = new TabBarButton(getActivity());
			// 第三个按钮是购物车，显示购物车商品数量
			if (i == 2) {
				// Position 2 is the cart tab, so its state controller is handed to MainActivity
				// and seeded with the cart's product count.
				MainActivity.setCartIconController(temp.getStateController());
				MainActivity.setCartIconNum(ShoppingCartController.getShoppingCart().getProductCount());
			}
			int states[] = this.states.get(i);
			// The setState overload is chosen by array length; ButtonStyle produces arrays of
			// length 2 or 3.
			if (states.length == 1) {
				temp.setState(titleList.get(i).toString(),
						states[0]);
			} else if (states.length == 2) {
				temp.setState(
						titleList.get(i).toString(),
						states[0],
						states[1]);
			} else if (states.length == 3) {
				temp.setState(
						titleList.get(i).toString(),
						states[0], 
						states[1],
						states[2]);
			}
			temp.setLayoutParams(buttonLayoutParams);
			temp.setBackgroundDrawable(BitmapUtil.getDrawable(iconId[i]));
			// The id equals the position, which the listener, checkNoEvent and setCurrentTab all
			// rely on.
			temp.setId(i);
			temp.setGravity(Gravity.CENTER);
			bottomRadioGroup.addView(temp, i, buttonLayoutParams);
		}
	}
	
	protected void addTab(ButtonStyle style, ButtonAction action) {
	}

	protected void setDefaultShade(int defaultOffShade, int defaultOnShade) {
		this.defaultOffShade = defaultOffShade;
		this.defaultOnShade = defaultOnShade;
	}
	
	/**
	 * Unlike checkNoEvent, this fires the listener, so the tab's action runs; i is a position, not
	 * a flag.
	 */
	public void setCurrentTab(int i) {
		bottomRadioGroup.check(i);
	}
	
	public class ButtonStyle {

		public ButtonStyle(String title, int resId) {
			int[] temp = new int[] {
					resId,
					defaultOffShade,
					defaultOnShade };
			states.add(temp);
			titleList.add(title);
		}

		/**
		 * The on resource is stored before the off resource, which gives the two-value setState
		 * call that order.
		 */
		public ButtonStyle(String title, int offResId, int onResId) {
			int[] temp = new int[] {
					onResId,
					offResId
					};
			states.add(temp);
			titleList.add(title);
		}

		public ButtonStyle(String title, int resId, int offShade, int onShade) {
			int[] temp = new int[] { resId, offShade, onShade };
			states.add(temp);
			titleList.add(title);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	protected void initFocus() {
		// Initial focus goes to the root view rather than to a particular tab.
		rootView.requestFocus();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This must happen before view creation, which reads screen metrics through this
		// reference.
		mMainActivity = (MainActivity) activity;
	
	}
	
	public int getWidth() {
	    // Returns zero until the view exists.
	    return getView() == null ? 0 : getView().getWidth();
	}
	public int getHeight() {
        return getView() == null ? 0 : getView().getHeight();
    }

    @Override
    public void onCurrentMyActivityChanged() {
        int i = getCurrentMyActivity().getNavigationId();
        if (Log.D) {
            Log.d(TAG, "onCurrentMyActivityChanged-    i->> "+i);
        }
        // The first report after attaching is skipped. Later reports move the selection to the
        // navigation id minus one without opening anything; for example, id 3 selects the cart
        // button at position 2.
        if(!isFirstAdd) {
            if (Log.D) {
                Log.d(TAG, "isFirstAdd-->> "+isFirstAdd);
            }
            checkNoEvent(i - 1);
        }
        isFirstAdd = false;
        if (Log.D) {
            Log.d(TAG, "onCurrentMyActivityChanged-    i-1->> "+(i-1));
        }
    }

}
