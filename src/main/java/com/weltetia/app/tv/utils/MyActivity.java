/*
 * Base class for the app's TV screens, built as support-library fragments that run inside the
 * single MainActivity. Each screen builds its root view once in onCreate through
 * realCreateViewMethod and keeps it for life: onStop takes it out of its parent and onResume puts
 * it back. A static map of view ids to key codes is shared by all screens; each screen adds its
 * own keyList to it on resume and removes it on stop, and the bottom bar is told the new size.
 * Other static state links screens too: results waiting under a request code are delivered when
 * the matching screen is destroyed, and one alert dialog serves every screen. Posted work runs
 * only while the fragment is added, and static helpers wrap fragment transactions on the main
 * activity's FragmentManager.
 */
package com.weltetia.app.tv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.frame.DigitalSelectionGuideDrawable;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.navigation.BottomFragment;
import com.weltetia.app.tv.navigation.NavigationFragment;
import com.weltetia.app.tv.navigation.TopFragment;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.BackStackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Subclasses must override realCreateViewMethod, and may override setGridView, onFragmentResult,
 * onKeyDown and onBackPressed.
 */
public class MyActivity extends Fragment {
	private static final String TAG = "MyActivity";

	/**
	 * Static, so every screen shares it. When it is false, the next posted focus request is
	 * skipped and the flag is set back to true, so one call with false suppresses exactly one
	 * request.
	 */
	private static boolean allowToRequestFocus = true;

	public static boolean isAllowToRequestFocus() {
		return allowToRequestFocus;
	}

	public static void setAllowToRequestFocus(boolean allowToRequestFocus) {
		MyActivity.allowToRequestFocus = allowToRequestFocus;
	}

	/**
	 * View id to key code, shared by all screens. A pair is added only if neither its view id nor
	 * its key code is present yet, so each key code maps to at most one view.
	 */
	public static HashMap<Integer, Integer> keyListenerList = new HashMap<Integer, Integer>();

	/**
	 * Raised by one in every onAttach, and the new value as text becomes that fragment's key: the
	 * third attach gives key "3".
	 */
	private static int keyId = 0;

	protected GridView gridView;
	private ArrayList<DestroyListener> destroyListenerList = new ArrayList<DestroyListener>();
	private ArrayList<PauseListener> pauseListenerList = new ArrayList<PauseListener>();
	private ArrayList<ResumeListener> resumeListenerList = new ArrayList<ResumeListener>();
	private ArrayList<StopListener> stopListenerList = new ArrayList<StopListener>();

	/**
	 * Stays -1 unless the arguments carry "requestCode". onDestroy compares it with the keys of
	 * onFragmentResultList.
	 */
	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public Bundle getResultData() {
		return resultData;
	}

	public void setResultData(Bundle resultData) {
		this.resultData = resultData;
	}

	/**
	 * Handed to the waiting requester when this fragment is destroyed, or null if never set.
	 */
	private Bundle resultData;

	/**
	 * Set back to true on every onResume; canNotResend clears it until then.
	 */
	private boolean isCanResend = true;

	/**
	 * onDetach sets it to true; only setDetach changes it otherwise.
	 */
	private boolean isDetach = false;

	/**
	 * This screen's own view id to key code pairs. When non-empty they are added to the shared map
	 * on each resume and removed on each stop.
	 */
	protected HashMap<Integer, Integer> keyList = null;

	public boolean isDetach() {
		return isDetach;
	}

	public void setDetach(boolean isDetach) {
		this.isDetach = isDetach;
	}

	public NextPageLoaderForTV getNextPageLoader() {
		return nextPageLoader;
	}

	public void setNextPageLoader() {
		this.nextPageLoader = null;
	}

	/**
	 * If non-null at onStop, its page-turning button state is saved then and restored at the next
	 * onResume.
	 */
	protected NextPageLoaderForTV nextPageLoader = null;

	public Integer getNavigationId() {
		if (Log.D) {
			Log.d(TAG, "navigationId -->> " + navigationId);
		}
		return navigationId;
	}
	
	/**
	 * Static registry, created on first use. A later call with the same code replaces the earlier
	 * requester. When a fragment whose requestCode equals that code is destroyed, the requester's
	 * onFragmentResult gets that code, resultCode 0 and the fragment's resultData, and the entry
	 * is removed.
	 */
	public static void addOnFragmentResultList(MyActivity request, int requestCode) {
		if (onFragmentResultList == null) {
			onFragmentResultList = new HashMap<Integer, MyActivity>();
		}
		onFragmentResultList.put(requestCode, request);
	}

	public void setNavigationId(int navigationId) {
		this.navigationId = navigationId;
		if (Log.D) {
			Log.d(TAG, "navigationId -->> " + navigationId);
		}
	}

	private int navigationId;

	public GridView getGridView() {
		if (Log.D && gridView == null) {
			Log.d(TAG, "gridView == null() -->> ");
		}
		return gridView;
	}

	/**
	 * Empty hook run in every onResume before focus is requested, so a subclass can set gridView
	 * here and initFocus will aim at a grid child.
	 */
	public void setGridView() {
	}

	/**
	 * Built once in onCreate and returned by every onCreateView, so the same view object is kept
	 * across stops.
	 */
	private View rootView;

	private static HashMap<Integer, MyActivity> onFragmentResultList; 

	/**
	 * Id of the root view, taken in onCreate.
	 */
	protected int viewId;

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public static int getKeyId() {
		return keyId;
	}

	public static void setKeyId(int keyId) {
		MyActivity.keyId = keyId;
	}

	public void canNotResend() {
		isCanResend = false;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	private String key;

	/**
	 * Goes through post, so nothing happens unless the fragment is still added when the task runs.
	 */
	public void requestFocus() {
		this.post(new Runnable() {
			public void run() {
				if (allowToRequestFocus) {
					if (Log.D) {
						Log.d(TAG, "allowToRequestFocus -->> "
								+ allowToRequestFocus);
					}
					isFirstLoadView = false;
					initFocus();
				} else {
					allowToRequestFocus = true;
				}
			}
		});
	}

	/**
	 * Marks the current BackStackManager entry as not kept in history.
	 */
	public void noShowAgain() {
		BackStackManager.getInstance().getCurrent().setInHistory(false);
	}

	/**
	 * Empty hooks for subclasses.
	 */
	public void onShowModal() {
	}

	public void onHideModal() {
	}

	/**
	 * Stop listeners run at the end of every onStop in the order added; this list is not cleared
	 * by onDestroy.
	 */
	public interface StopListener {
		public void onStop();
	}

	public interface ResumeListener {
		public void onResume();
	}

	public interface PauseListener {
		public void onPause();
	}

	public interface DestroyListener {
		public void onDestroy();
	}

	/**
	 * Each value is in dip and is converted by DPIUtil.dip2pxByMultiples; a value of -1 or less is
	 * skipped, so setMargin(v, -1, 10, -1, -1) changes only the top margin. The view's layout
	 * params must be MarginLayoutParams, otherwise the cast throws ClassCastException.
	 */
	public void setMargin(View view, float leftMargin, float topMargin,
			float rightMargin, float bottomMargin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		if (checkUsable(leftMargin)) {
			lp.leftMargin = DPIUtil.dip2pxByMultiples(leftMargin);
		}
		if (checkUsable(topMargin)) {
			lp.topMargin = DPIUtil.dip2pxByMultiples(topMargin);
		}
		if (checkUsable(rightMargin)) {
			lp.rightMargin = DPIUtil.dip2pxByMultiples(rightMargin);
		}
		if (checkUsable(bottomMargin)) {
			lp.bottomMargin = DPIUtil.dip2pxByMultiples(bottomMargin);
		}
	}

	
	/**
	 * Passing -1 or less leaves all four margins as they are.
	 */
	public void setMargin(View view, float margin) {
		setMargin(view, margin, margin, margin, margin);
	}

	/**
	 * Unlike setMargin, every value is converted and applied; there is no -1 check here.
	 */
	public void setPadding(View view, float leftMargin, float topMargin,
			float rightMargin, float bottomMargin) {
		view.setPadding(DPIUtil.dip2pxByMultiples(leftMargin),
				DPIUtil.dip2pxByMultiples(topMargin),
				DPIUtil.dip2pxByMultiples(rightMargin),
				DPIUtil.dip2pxByMultiples(bottomMargin));
	}

	/**
	 * Width or height of -1 or less keeps its current size. The changed params are applied in a
	 * posted task, so the change is dropped if the fragment is not added when that task runs.
	 */
	public void changeViewSize(final View view, float width, float height) {
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (checkUsable(width)) {
			lp.width = DPIUtil.dip2pxByMultiples(width);
		}
		if (checkUsable(height)) {
			lp.height = DPIUtil.dip2pxByMultiples(height);
		}
		post(new Runnable() {
			@Override
			public void run() {
				view.setLayoutParams(lp);
			}
		});
	}

	// A value of -1 or less leaves the dimension unchanged
	private boolean checkUsable(float value) {
		return value > -1;
	}

	/**
	 * Sends an empty text to the bottom bar; onResume calls it last.
	 */
	public void notifyBottomTextChanged() {
		getBottomFragment().notifyTextChanged("");
	}

	/**
	 * mActivity is stored before anything else because onCreate uses it. The fragment is added to
	 * the main activity's list only after super.onAttach.
	 */
	public void onAttach(Activity activity) {
		mActivity = activity;
		if (Log.D) {
			Log.d(TAG, "onAttach() -->> " + this);
		}
		keyId++;
		key = "" + keyId;
		if (Log.D) {
			Log.d(TAG, "keyId -->> " + keyId);
		}
		if (Log.D) {
			Log.d(TAG, "key -->> " + key);
		}
		super.onAttach(activity);
		getMainActivity().addToCurrentMyActivityList(this);
	}

	/**
	 * Order matters: the calling thread is recorded for attemptRunOnUiThread, and the Handler made
	 * here uses this thread's Looper. post and everything built on it need onCreate to have run
	 * first.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (Log.D) {
			Log.d(TAG, "onCreate() -->> " + this);
		}
		mUiThread = Thread.currentThread();
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView()
				.getWindowToken(), 0);
		handler = new Handler();
		super.onCreate(savedInstanceState);
		// Opens the private preferences file that all the preference getters and setters below
		// use.
		sharedPreferences = mActivity.getSharedPreferences(
				"jdAndroidClient", Context.MODE_PRIVATE);
		mLayoutInflater = mActivity.getLayoutInflater();
		if (getMainActivity().getViewGroup() == null) {
			Log.d(TAG, "getMainActivity().getViewGroup() == null");
		}
		// The root view is built only once, with the main activity's view group as container, even
		// if onCreate runs again on the same instance.
		if (rootView == null) {
			rootView = realCreateViewMethod(mLayoutInflater, getMainActivity()
					.getViewGroup());
			setViewId(rootView.getId());
		}
		if (getNextPageLoader() == null) {
			setNextPageLoader();
		}
		// Exact class match, so only those three bar fragments stay out; any other class,
		// including their subclasses, is marked as a content screen.
		Class clazz = getClass();
		if (!clazz.equals(TopFragment.class)
				&& !clazz.equals(NavigationFragment.class)
				&& !clazz.equals(BottomFragment.class)) {
			others = true;
		}
	}

	/**
	 * Returns the view built in onCreate instead of inflating one, so the inflater and container
	 * passed here are not used.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (Log.D) {
			Log.d(TAG, "onCreateView---> " + this);
			Log.d(TAG, "v.id -->> " + rootView.getId());
			Log.d(TAG, "v -->> " + rootView);
			Log.d(TAG, "v.hashCode() -->> " + rootView.hashCode());
		}
		return rootView;
	}

	/**
	 * The base version returns null. onCreate calls getId on the result, so every subclass must
	 * return a real view.
	 */
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		if (Log.D) {
			Log.d(TAG, "子类必须重写该方法 -->> ");
		}
		return null;
	}

public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Log.D) {
			Log.d("Temp", "MyActivity onActivityCreated -->> ");
		}
	}

	public void onDetach() {
		super.onDetach();
		setDetach(true);
		if (Log.D) {
			Log.d(TAG, "onDetach() -->> " + this);
		}
	}

	/**
	 * Re-arms the one focus request of onResume, so a resume that follows a start sets focus once
	 * and a resume without a new start does not.
	 */
	public void onStart() {
		super.onStart();
		if (Log.D) {
			Log.d(TAG, "onStart() -->> " + this);
		}
		allowToInitFocus = true;
	}

	private boolean allowToInitFocus = true;

	/**
	 * Arguments are read on every resume, so navigation id and request code follow whatever
	 * arguments are current.
	 */
	public void onResume() {
		if (Log.D) {
			Log.d(TAG, "onResume() -->> " + this);
		}
		if (getArguments() != null && getArguments().containsKey(NavigationFragment.NAVIGATION_FLAG)) {
			if (Log.D) {
				Log.d(TAG,
						"getArguments()!= null && getArguments().containsKey(NavigationFragment.NAVIGATION_FLAG) -->> "
								+ getArguments().getInt(NavigationFragment.NAVIGATION_FLAG));
			}
			setNavigationId(getArguments().getInt(NavigationFragment.NAVIGATION_FLAG));
		}
		if (getArguments() != null && getArguments().containsKey("requestCode")) {
			requestCode = getArguments().getInt("requestCode");
		}
		super.onResume();
		isCanResend = true;
		// Undoes onStop. If the view still has a parent it is removed and added again, which puts
		// it last in that parent's child list; if it has none, it goes back into the group saved
		// at stop.
		if (isStoped && rootView != null) {
			ViewGroup vg = (ViewGroup) rootView.getParent();
			if (vg != null) {
				if (Log.D) {
					Log.d(TAG, "onResume() remove view-->> ");
				}
				vg.removeView(rootView);
				if (Log.D) {
					Log.d(TAG, "onResume() add view-->> ");
				}
				vg.addView(rootView);
			} else {
				mViewGroup.addView(rootView);
			}
			isStoped = false;
		}
		// Runs before requestFocus so a grid set by the subclass is in place when initFocus looks
		// for it.
		setGridView();
		if (allowToInitFocus) {
			allowToInitFocus = false;
			requestFocus();
		}
		setNextPageLoader();
		// Only content screens become the main activity's current screen; the three bars never do.
		if (others) {
			getMainActivity().setCurrentMyActivity(this);
		}
		if (resumeListenerList != null) {
			for (ResumeListener listener : resumeListenerList) {
				listener.onResume();
			}
		}
		// Restores the pager state saved in onStop, once per stop.
		if (hasSavedTButtonState) {
			nextPageLoader.resetPageTurningButtonState();
			hasSavedTButtonState = false;
		}
		if (keyList != null && keyList.size() > 0) {
			registerKeyDownListener(keyList);
		}
		notifyBottomTextChanged();
	}

	/**
	 * Returns at once on null or empty input, without telling the bottom bar. A pair whose view id
	 * or key code is already taken is skipped, so the earlier screen keeps it. The bottom bar gets
	 * the map size minus 6: 8 entries send 2.
	 */
	public static void registerKeyDownListener(HashMap<Integer, Integer> listener) {
		if (listener == null || listener.size() < 1) {
			return;
		}
		if (Log.D) {
			Log.d(TAG, "listener.keySet().size() -->> " + listener.keySet().size());
		}
		if (Log.D) {
			Log.d(TAG, "registerKeyDownListener keyListenerList.size() -->> "
							+ keyListenerList.size());
		}
		for (Integer viewId : listener.keySet()) {
			if (keyListenerList != null) {
				if (Log.D) {
					Log.d(TAG,"registerKeyDownListener  viewId -->> " + viewId + ":" + listener.get(viewId));
				}
				if (!(keyListenerList.containsValue(listener.get(viewId)) || keyListenerList.containsKey(viewId))) {
					if (Log.D) {
						Log.d(TAG,"registerKeyDownListener  listener.get(viewId) -->> " + listener.get(viewId));
					}
					keyListenerList.put(viewId, listener.get(viewId));
				}
			}
		}
		getBottomFragment().notifyTextChanged(keyListenerList.size() - 6);
		if (Log.D) {
			Log.d(TAG,"registerKeyDownListener keyListenerList.size()2 -->> " + keyListenerList.size());
		}
	}

	/**
	 * Same collision rule for one pair; the bottom bar is told the size even when nothing was
	 * added.
	 */
	public static void registerKeyDownListener(Integer viewId,
			Integer keyCode) {
		if (!(keyListenerList.containsValue(keyCode) || keyListenerList.containsKey(viewId))) {
			keyListenerList.put(viewId, keyCode);
		}
		getBottomFragment().notifyTextChanged(keyListenerList.size() - 6);
	}

	/**
	 * Removes by view id only, whatever key code is stored, so an entry another screen added under
	 * the same id goes too. The map must not be null, and the bottom bar is not told here.
	 */
	public static void unregisterKeyDownListener(HashMap<Integer, Integer> listener) {
		if (Log.D) {
			Log.d(TAG, "unregisterKeyDownListener keyListenerList.size() -->> "
							+ keyListenerList.size());
		}
		for (Integer viewId : listener.keySet()) {
			keyListenerList.remove(viewId);
		}
		if (Log.D) {
			Log.d(TAG,"unregisterKeyDownListener keyListenerList.size()2 -->> " + keyListenerList.size());
		}
	}

	public static void unregisterKeyDownListener(Integer viewId) {
		keyListenerList.remove(viewId);
	}

	/**
	 * For content screens whose view has a parent, the parent is kept in mViewGroup and the view
	 * is taken out; isStoped tells onResume to put it back.
	 */
	public void onStop() {
		if (Log.D) {
			Log.d(TAG, "onStop() -->> " + this);
		}
		super.onStop();
		Class clazz = getClass();
		if (rootView != null && !clazz.equals(TopFragment.class)
				&& !clazz.equals(NavigationFragment.class)
				&& !clazz.equals(BottomFragment.class)) {
			mViewGroup = (ViewGroup) rootView.getParent();
			if (mViewGroup != null) {
				if (Log.D) {
					Log.d(TAG,"onStop() remove-->> " + getClass().getName());
				}
				isStoped = true;
				mViewGroup.removeView(rootView);
			}
		}
		if (keyList != null && keyList.size() > 0) {
			unregisterKeyDownListener(keyList);
		}
		if (others) {
			getMainActivity().removeFromCurrentMtActivity(this);
		}

		// Saved here, restored at the next onResume through hasSavedTButtonState.
		if (nextPageLoader != null) {
			hasSavedTButtonState = true;
			nextPageLoader.savePageTurningButtonState();
		}
		for (StopListener listener : stopListenerList) {
			listener.onStop();
		}
	}
	
	/**
	 * True between an onStop that removed the view and the onResume that restores it.
	 */
	private boolean isStoped = false;
	private boolean hasSavedTButtonState = false;
	/**
	 * Parent the root view had at the last onStop; onResume adds the view back to it when the view
	 * has no parent.
	 */
	private ViewGroup mViewGroup;
	/**
	 * True for any screen other than the three bars; controls becoming the current screen and
	 * leaving the main activity's list.
	 */
	private boolean others = false;
	private int requestCode = -1;
	/**
	 * Static, so one dialog is shared by every screen.
	 */
	private static DialogController dialogController;
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * With a grid, a posted task focuses the child at currentFocusId, an index among the grid's
	 * current child views rather than an adapter position; if no child exists there, nothing gets
	 * focus. With no grid, or a grid without children, the fragment's root view gets focus.
	 */
	protected void initFocus() {
		if (Log.D) {
			Log.d(TAG, "initFocus -->> ");
		}
		if (gridView != null) {
			post(new Runnable() {
				public void run() {
					if (gridView == null || gridView.getChildCount() <= 0) {
						getView().requestFocus();
					}else{
						View view = gridView.getChildAt(currentFocusId);
						if (Log.D) {
							Log.d(TAG, "currentFocusId view -->> " + view);
							Log.d(TAG, "currentFocusId currentFocusId -->> " + currentFocusId);
						}
						if (view != null) {
							view.requestFocus();
						}
					}
				}
			});
		} else {
			getView().requestFocus();
		}
	}
	private boolean isFirstLoadView = true;
	private int count = 0;
	/**
	 * Child index that initFocus tries to focus; 0 gives the first child view.
	 */
	public int currentFocusId = 0;

	/**
	 * Pause listeners run after super.onPause; after onDestroy the list is null and this step is
	 * skipped.
	 */
	public void onPause() {
		if (Log.D) {
			Log.d(TAG, "onPause() -->> " + getClass().getName());
		}
		super.onPause();
		if (pauseListenerList != null) {
			for (PauseListener listener : pauseListenerList) {
				listener.onPause();
			}
		}
	}

	/**
	 * The Iterator is used so entries can be removed while looping without
	 * ConcurrentModificationException. The Integer key is unboxed to compare with requestCode, and
	 * the result is sent before super.onDestroy.
	 */
	public void onDestroy() {
		if (Log.D) {
			Log.d(TAG, "onDestroy() -->> " + this);
		}
		if (onFragmentResultList != null && onFragmentResultList.size() > 0) {
			Iterator<Integer> it = onFragmentResultList.keySet().iterator();
			while (it.hasNext()) {
				Integer requestKey = it.next();
				if (Log.D) {
					Log.d(TAG, "onDestroy() -i->> " + requestKey);
					Log.d(TAG, "onDestroy() -requestCode->> " + requestCode);
				}
				if (requestKey == requestCode) {
					onFragmentResultList.get(requestKey).onFragmentResult(requestCode, 0, getResultData());
					it.remove();
				}
			}
		}
		super.onDestroy();
		if (destroyListenerList != null) {
			for (DestroyListener listener : destroyListenerList) {
				listener.onDestroy();
			}
			// After destroy these lists are null, so later add calls are ignored by their null
			// checks, and a fragment added again resumes and pauses without them.
			destroyListenerList = null;
			pauseListenerList = null;
			resumeListenerList = null;
		}
		
	}
	
	/**
	 * Empty here; a requester overrides it to get results delivered from onDestroy.
	 */
	protected void onFragmentResult(int requestCode, int resultCode, Bundle data)
	{
		
	}
	/**
	 * These add methods do nothing once onDestroy has nulled the list.
	 */
	public void addPauseListener(PauseListener listener) {
		if (pauseListenerList != null) {
			pauseListenerList.add(listener);
		}
	}

	public void addResumeListener(ResumeListener listener) {
		if (resumeListenerList != null) {
			resumeListenerList.add(listener);
		}
	}

	public void addDestroyListener(DestroyListener listener) {
		if (destroyListenerList != null) {
			destroyListenerList.add(listener);
		}
	}

	public void addStopListener(StopListener listener) {
		if (stopListenerList != null) {
			stopListenerList.add(listener);
		}
	}

	public void alert(int messageId) {
		alert(getString(messageId));
	}

	/**
	 * One dialog controller is shared by all screens and is built on the first call; each call
	 * gives it its message and this screen's activity. Its neutral button only dismisses the dialog.
	 */
	public void alert(String message) {
		if (dialogController == null) {
			dialogController = new DialogController() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			dialogController
					.setTitle(mActivity.getString(R.string.app_name));
			dialogController.setNeutralButton(mActivity
					.getString(R.string.ok));
		}
		dialogController.setMessage(message);
		dialogController.init(mActivity);
		dialogController.show();
	}

	/**
	 * Uses type 1000.
	 */
	public HttpGroup getHttpGroupaAsynPool() {
		return getHttpGroupaAsynPool(1000);
	}

	public HttpGroup getHttpGroupaAsynPool(int type) {
		HttpGroup.HttpGroupSetting setting = new HttpGroup.HttpGroupSetting();
		setting.setMyActivity(this);
		setting.setType(type);
		return getHttpGroupaAsynPool(setting);
	}

	/**
	 * Every group made here is added as a destroy listener, so this fragment's onDestroy reaches
	 * it; after destroy it is no longer added.
	 */
	public HttpGroup getHttpGroupaAsynPool(HttpGroup.HttpGroupSetting setting) {
		HttpGroup httpGroup = new HttpGroup.HttpGroupaAsynPool(setting);
		this.addDestroyListener(httpGroup);
		return httpGroup;
	}

	public void startSingleActivityInFrame(Intent intent) {
		if (Log.D) {
			Log.d(TAG, "startSingleActivityInFrame() -->> ");
		}
	}

	public void startActivityInFrame(Intent intent) {
		if (Log.D) {
			Log.d(TAG, "startActivityInFrame() -->> ");
		}
		String sdkVersion = Build.VERSION.SDK;
	}

	public void removeAllHistory() {

		if (Log.D) {
			Log.d(TAG, "removeAllHistory() -->> ");
		}
	}

	public void resendActivityInFrame(Intent intent) {
		if (isCanResend) {
			if (Log.D) {
				Log.d(TAG, "resendActivityInFrame() -->> " + intent);
			}
		}
	}

	public void startTaskActivityInFrame(Intent intent) {
		if (Log.D) {
			Log.d(TAG, "startTaskActivityInFrame() -->> " + intent);
		}
		HashMap<String, Object> taskId = createTaskId(intent);
		startTaskActivityInFrame(intent, taskId);
	}

	public void startTaskActivityInFrame(Intent intent,
			HashMap<String, Object> taskId) {
		if (Log.D) {
			Log.d(TAG, "startTaskActivityInFrame() -->> " + intent + "|"
					+ taskId);
		}
	}

	/**
	 * The intent must name an explicit component, since getComponent() is null otherwise.
	 */
	public HashMap<String, Object> createTaskId(Intent intent) {
		HashMap<String, Object> taskId = new HashMap<String, Object>();
		taskId.put("className", intent.getComponent().getClassName());
		return taskId;
	}

	/**
	 * Container id for the replace helpers that take no id.
	 */
	public static int getRootViewId() {
		return getMainActivity().getCurrentFragmentViewId();
	}

	public void postFocusToView(final View view) {
		post(new Runnable() {
			public void run() {
				if (view.isEnabled() && view.isFocusable()) {
					view.requestFocus();
				}
			}
		});
	}

	@Deprecated
	public static void replaceAndAddToBackStack(int containerViewId,
			MyActivity fragment) {
		replaceAndAddToBackStack(containerViewId, fragment, null);
	}

	public static void replaceAndAddToBackStack(MyActivity fragment) {
		replaceAndAddToBackStack(fragment, null);
	}

	@Deprecated
	public static void replaceAndAddToBackStack(int containerViewId,
			MyActivity fragment, String tag) {
		FragmentManager fm = getMainActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The transaction goes on the back stack with no name.
	 */
	public static void replaceAndAddToBackStack(MyActivity fragment,
			String tag) {
		FragmentManager fm = getMainActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(getRootViewId(), fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Deprecated
	public static void replaceNotAddToBackStack(int containerViewId,
			MyActivity fragment) {
		replaceNotAddToBackStack(containerViewId, fragment, null);
	}

	public static void replaceNotAddToBackStack(MyActivity fragment) {
		replaceNotAddToBackStack(fragment, null);
	}

	@Deprecated
	public static void replaceNotAddToBackStack(int containerViewId,
			MyActivity fragment, String tag) {
		FragmentManager fm = getMainActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}

	public static void replaceNotAddToBackStack(MyActivity fragment,
			String tag) {
		FragmentManager fm = getMainActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(getRootViewId(), fragment);
		ft.commit();
	}

	@Deprecated
	public static void addNotAddToBackStack(int containerViewId,
			MyActivity fragment, String tag) {
		FragmentManager fm = getMainActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(containerViewId, fragment);
		ft.commit();
	}

	@Deprecated
	public static void addNotAddToBackStack(int containerViewId,
			MyActivity fragment) {
		addNotAddToBackStack(containerViewId, fragment, null);
	}

	@Deprecated
	public static void addNotAddToBackStack(MyActivity fragment, String tag) {
		addNotAddToBackStack(0, fragment, tag);
	}

	@Deprecated
	public static void addAndAddToBackStack(int containerViewId,
			MyActivity fragment, String tag) {
		FragmentManager fm = getMainActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(containerViewId, fragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	@Deprecated
	public static void addAndAddToBackStack(int containerViewId,
			MyActivity fragment) {
		// The tag is the counter's value at the time of this call, taken before the new fragment's
		// own onAttach raises it.
		addAndAddToBackStack(containerViewId, fragment, "" + keyId);
	}

	@Deprecated
	public static void addAndAddToBackStack(MyActivity fragment, String tag) {
		addAndAddToBackStack(0, fragment, tag);
	}

	/**
	 * Pops the top entry; FragmentManager does this asynchronously.
	 */
	public static void popBackStack() {
		getMainActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Pops the entry named by the fragment's key and every entry above it; only entries added
	 * under that exact name match.
	 */
	public static void popBackStack(MyActivity fragment) {
		getMainActivity().getSupportFragmentManager().popBackStack(
				fragment.getKey(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public static BottomFragment getBottomFragment() {
		return getMainActivity().getBottomFragment();
	}

	public static TopFragment getTopFragment() {
		return getMainActivity().getTopFragment();
	}

	public static NavigationFragment getNavigationFragment() {
		return getMainActivity().getNavigationFragment();
	}

	public static void remove(MyActivity fragment) {
		if (fragment == null && Log.D) {
			Log.d(TAG, "fragment.=null -->> ");
		}
		if (Log.D) {
			Log.d(TAG, "fragment.getKey()() -->> " + fragment.getKey());
		}
		FragmentManager fm = getMainActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	public static MyActivity getCurrentMyActivity() {
		return getMainActivity().getCurrentMyActivity();
	}

	public static MainActivity getMainActivity() {
		return MyApplication.getInstance().getMainActivity();
	}

	/**
	 * Screen height minus top and bottom bar heights: 720 - 80 - 60 gives 580.
	 */
	public static int getCHeight() {
		if (Log.D) {
			Log.d(TAG, "getCHeight() DPIUtil.getHeight() -->> "
							+ DPIUtil.getHeight());
			Log.d(TAG, "getCHeight() getTopFragment().getHeight() -->> "
							+ getTopFragment().getHeight());
			Log.d(TAG, "getCHeight() getBottomFragment().getHeight() -->> "
							+ getBottomFragment().getHeight());
		}
		return DPIUtil.getHeight() - getTopFragment().getHeight()
				- getBottomFragment().getHeight();
	}

	/**
	 * Screen width minus the navigation bar width: 1280 - 200 gives 1080.
	 */
	public static int getCWidth() {
		if (Log.D) {
			Log.d(TAG, "getCHeight() DPIUtil.getWidth() -->> "
					+ DPIUtil.getWidth());
			Log.d(TAG, "getCHeight() getNavigationFragment().getWidth() -->> "
					+ getNavigationFragment().getWidth());
		}
		return DPIUtil.getWidth() - getNavigationFragment().getWidth();
	}

	/**
	 * Does nothing unless the config switch is on; otherwise sets the guide background and a guide
	 * drawable for the given index.
	 */
	public void drawDigital(ImageView image, int selectionIndex) {
		if (Configuration.getBooleanProperty("digitalGuideSwitch")) {
			image.setBackgroundDrawable(BitmapUtil
					.getDrawable(R.drawable.tv_digital_guide_bg));
			image
					.setImageDrawable(new DigitalSelectionGuideDrawable(
							selectionIndex));
		}
	}

	/**
	 * Looks the string up through the main activity's resources and formats it with the arguments.
	 */
	public String getStringMethod(int id, Object... formatArgs) {
		return getMainActivity().getResources().getString(id, formatArgs);
	}

	public String getStringMethod(int id) {
		return getMainActivity().getResources().getString(id);
	}

	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * The check runs when the task runs, not when it is posted: the action runs only if the
	 * fragment is added and not being removed at that moment, and is dropped with a log otherwise.
	 */
	public void post(final Runnable action) {
		handler.post(new Runnable() {
			public void run() {
				if (MyActivity.this.isRemoving()) {
					if (Log.D) {
						Log.d(TAG, "isRemoving -->> "
								+ MyActivity.this.isRemoving());
					}
				} else if (!MyActivity.this.isAdded()) {
					if (Log.D) {
						Log.d(TAG, "MyActivity.this.isAdded() -->> "
								+ MyActivity.this.isAdded());
					}
				} else {
					action.run();
				}
			}
		});
	}

	/**
	 * Same check as post, made after the delay has passed.
	 */
	public void post(final Runnable action, int delayMillis) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (MyActivity.this.isRemoving()) {
					if (Log.D) {
						Log.d(TAG, "MyActivity.this.isRemoving() -->> "
								+ MyActivity.this.isRemoving());
					}
				} else if (!MyActivity.this.isAdded()) {
					if (Log.D) {
						Log.d(TAG, "MyActivity.this.isAdded() -->> "
								+ MyActivity.this.isAdded());
					}
				} else {
					action.run();
				}
			}
		}, delayMillis);

	}

	private Thread mUiThread;

	/**
	 * On the thread recorded in onCreate the action runs at once, with no added check; from any
	 * other thread it goes through post and its checks.
	 */
	public void attemptRunOnUiThread(final Runnable action) {
		if (Thread.currentThread() != getUiThread()) {
			post(action);
		} else {
			action.run();
		}
	}

	private Thread getUiThread() {
		return mUiThread;
	}

	private SharedPreferences sharedPreferences;

	public String getStringFromPreference(String key) {
		return sharedPreferences.getString(key, "");
	}

	public String getStringFromPreference(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * commit() writes the change to disk on the calling thread before returning.
	 */
	public void putStringToPreference(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanFromPreference(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public boolean getBooleanFromPreference(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void putBooleanToPreference(String key, Boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * After destroy the stop list stays in place, so removal keeps working.
	 */
	public void removeStopListener(StopListener listener) {
		if (stopListenerList != null) {
			stopListenerList.remove(listener);
		}
	}

	/**
	 * Posted, so it is dropped if the fragment is no longer added when it runs.
	 */
	public void changeVisibility(final View view, final int visible) {
		post(new Runnable() {
			public void run() {
				view.setVisibility(visible);
			}
		});
	}

	/**
	 * True only when the partner property equals the fixed value in the code; a null property
	 * gives false.
	 */
	protected boolean checkUseOtherMeasure() {
		return "lenovoTV".equals(
				Configuration.getProperty("partner"));
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 1001 returning RESULT_CANCELED exits the whole application.
		if (requestCode == 1001
				&& resultCode == Activity.RESULT_CANCELED) {
			MyApplication.exitAll();
		}
	}

	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean onKeyDown(int keyCode) {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}
}
