package com.weltetia.app.tv;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetia.app.tv.frame.TabBarButton;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.navigation.NavigationFragment;
import com.weltetia.app.tv.navigation.TopFragment;
import com.weltetia.app.tv.startAnimation.FluorescentView;
import com.weltetia.app.tv.startAnimation.LoadingBar;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.common.controller.ShoppingCartController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.BackStackManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The frame: the search bar on top, the bottom bar below, the five tabs beside the content
 * container and the search suggestions floating over them. It keeps the current screen and routes
 * the keys.
 */
public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";

	public interface OnCurrentMyActivityChangedListener {
		void onCurrentMyActivityChanged();
	}

	private static TabBarButton cartIconController;

	private Handler handler = new Handler();
	private ViewGroup rootLayout;
	private ViewGroup viewGroup;
	private ListView listView;
	private TextView stateText;
	private View loadingView;
	private LoadingBar loadingBar;
	private FluorescentView fluorescentView;
	private TopFragment topFragment;
	private BottomFragment bottomFragment;
	private NavigationFragment navigationFragment;
	private MyActivity currentMyActivity;
	private ArrayList<MyActivity> currentMyActivityList = new ArrayList<MyActivity>();
	private ArrayList<OnCurrentMyActivityChangedListener> listenerList = new ArrayList<OnCurrentMyActivityChangedListener>();
	private boolean keyEventAvailable = true;
	private long lastTime;

	/**
	 * Registers itself before any fragment attaches, since MyActivity.onAttach reaches this
	 * activity through MyApplication. Saved fragments are not restored: the frame builds its own.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().setMainActivity(this);
		super.onCreate(null);
		setContentView(R.layout.custom_sliding_tab_host);
		rootLayout = (ViewGroup) findViewById(R.id.main_layout);
		viewGroup = (ViewGroup) findViewById(R.id.contentViewLayout);
		listView = (ListView) findViewById(R.id.search_result_list);
		// The start animation covers the frame until the first screen shows. The sparks rise from
		// the middle of the screen, where the bar is.
		loadingView = getLayoutInflater().inflate(R.layout.loading, rootLayout, false);
		loadingBar = (LoadingBar) loadingView.findViewById(R.id.down_pb);
		fluorescentView = (FluorescentView) ((ViewGroup) loadingView).getChildAt(0);
		fluorescentView.reset(DPIUtil.getWidth() / 2, DPIUtil.getHeight() / 2);
		// The state line sits in the top bar's free left corner.
		stateText = new TextView(this);
		stateText.setPadding(DPIUtil.dip2pxByMultiples(5), DPIUtil.dip2pxByMultiples(5), 0, 0);
		rootLayout.addView(stateText);
		rootLayout.addView(loadingView);
		ShoppingCartController.initDisk2Memory();
		BackStackManager.getInstance().clear();
		bottomFragment = new BottomFragment();
		topFragment = new TopFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.navigation_bottom, bottomFragment)
				.add(R.id.navigation_top, topFragment).commit();
	}

	/**
	 * The tab column is added once the top and bottom bars have their views (its sizes are read
	 * against them), then Home opens through the first tab.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		navigationFragment = new NavigationFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.navigation_list, navigationFragment).commit();
		getSupportFragmentManager().executePendingTransactions();
		registerCurrentMyActivityChangedListener(bottomFragment);
		registerCurrentMyActivityChangedListener(navigationFragment);
		navigationFragment.setCurrentTab(0);
	}

	/**
	 * While keys are not available (a loading modal shows) every key is dropped. BACK acts on its
	 * down event, which is all the bottom bar's back button sends. A digit key presses the view
	 * mapped to it in MyActivity.keyListenerList, or else the grid item that shows it, as ENTER on
	 * the focused view would; other keys go first to the current screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!keyEventAvailable) {
			return true;
		}
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onBackPressed();
			}
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			View view = getDigitalView(keyCode);
			if (view != null) {
				view.requestFocus();
				view.performClick();
				return true;
			}
			if (chooseGridItem(keyCode)) {
				return true;
			}
			if (currentMyActivity != null && currentMyActivity.onKeyDown(keyCode)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private View getDigitalView(int keyCode) {
		if (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) {
			return null;
		}
		for (Map.Entry<Integer, Integer> entry : MyActivity.keyListenerList.entrySet()) {
			if (entry.getValue() == keyCode - KeyEvent.KEYCODE_0) {
				return findViewById(entry.getKey());
			}
		}
		return null;
	}

	/**
	 * An unmapped digit chooses the item of the current screen's grid whose badge carries it
	 * (position + 1), as ENTER on that item does: the item takes the focus and its focused view is
	 * pressed.
	 */
	private boolean chooseGridItem(int keyCode) {
		boolean digit = keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9;
		GridView grid = digit && currentMyActivity != null ? currentMyActivity.getGridView() : null;
		View item = grid == null ? null : grid.getChildAt(keyCode - KeyEvent.KEYCODE_1 - grid.getFirstVisiblePosition());
		if (item != null && item.requestFocus()) {
			item.findFocus().performClick();
			return true;
		}
		return false;
	}

	/**
	 * The current screen may take BACK itself; otherwise the previous screen in history shows,
	 * and on the first screen the user is asked whether to exit.
	 */
	@Override
	public void onBackPressed() {
		lastTime = System.currentTimeMillis();
		if (currentMyActivity != null && currentMyActivity.onBackPressed()) {
			return;
		}
		if (!ApplicationManager.back()) {
			MyApplication.exitDialog();
		}
	}

	public void registerCurrentMyActivityChangedListener(OnCurrentMyActivityChangedListener listener) {
		listenerList.add(listener);
	}

	/**
	 * Called on attach by every fragment; only content screens are kept.
	 */
	public void addToCurrentMyActivityList(MyActivity myActivity) {
		if (myActivity != topFragment && myActivity != bottomFragment && myActivity != navigationFragment) {
			currentMyActivityList.add(myActivity);
		}
	}

	/**
	 * Called when a content screen resumes. The first one ends the start animation.
	 */
	public void setCurrentMyActivity(MyActivity myActivity) {
		if (Log.D) {
			Log.d(TAG, "setCurrentMyActivity() -->> " + myActivity);
		}
		currentMyActivityList.remove(myActivity);
		currentMyActivityList.add(myActivity);
		currentMyActivity = myActivity;
		if (loadingView != null) {
			loadingBar.stopAnimation();
			fluorescentView.stopAnimation();
			rootLayout.removeView(loadingView);
			loadingView = null;
		}
		for (OnCurrentMyActivityChangedListener listener : listenerList) {
			listener.onCurrentMyActivityChanged();
		}
	}

	/**
	 * Called when a content screen stops. If it was the current one, the latest screen still
	 * resumed (e.g. the one under a closed dialog) becomes current again.
	 */
	public void removeFromCurrentMtActivity(MyActivity myActivity) {
		currentMyActivityList.remove(myActivity);
		if (myActivity == currentMyActivity) {
			for (int i = currentMyActivityList.size() - 1; i >= 0; i--) {
				if (currentMyActivityList.get(i).isResumed()) {
					setCurrentMyActivity(currentMyActivityList.get(i));
					return;
				}
			}
		}
	}

	public MyActivity getCurrentMyActivity() {
		return currentMyActivity;
	}

	/**
	 * The content container: the parent that screens inflate against and are put into.
	 */
	public ViewGroup getViewGroup() {
		return viewGroup;
	}

	public int getCurrentFragmentViewId() {
		return R.id.contentViewLayout;
	}

	public View getRootLayout() {
		return rootLayout;
	}

	public ListView getListView() {
		return listView;
	}

	public TopFragment getTopFragment() {
		return topFragment;
	}

	public BottomFragment getBottomFragment() {
		return bottomFragment;
	}

	public NavigationFragment getNavigationFragment() {
		return navigationFragment;
	}

	/**
	 * Shows a line of state text in the frame, in the top bar's left corner.
	 */
	public void setStateText(String text) {
		stateText.setText(text);
	}

	public void setKeyEventAvailable(boolean keyEventAvailable) {
		this.keyEventAvailable = keyEventAvailable;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * The time of the last BACK press or of the last loading modal closing.
	 */
	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * The cart tab, which shows the cart's count.
	 */
	public static void setCartIconController(TabBarButton controller) {
		cartIconController = controller;
	}

	public static void setCartIconNum(int num) {
		if (cartIconController != null) {
			cartIconController.setNum(num);
		}
	}
}
