/*
 * Bottom navigation bar with back, page-up and page-down buttons and a tips text.
 * realCreateViewMethod inflates and sizes the views and wires the clicks. Back dispatches a back
 * key to the main activity. The page buttons forward to the current screen if it implements
 * OnPageUpListener or OnPageDownListener. On a screen change, onCurrentMyActivityChanged points
 * focus-up at the screen's grid and shows or hides the page buttons depending on whether the
 * screen has a next-page loader. It enables them from the loader's first-page and last-page flags.
 * setEnable swaps images and colours, moves focus off a button being disabled, and relinks the
 * right-focus targets.
 */
package com.weltetia.app.tv.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.utils.BitmapUtil;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.NextPageLoaderForTV;

import java.util.HashMap;

public class BottomFragment extends MyActivity implements MainActivity.OnCurrentMyActivityChangedListener {
	public static final String TAG = "BottomFragment";
	private View view;
	private LinearLayout page_up;
	private LinearLayout page_down;
	private Button back;
	private RelativeLayout navigation_bottom;
	private Button exit;
	private TextView navigation_bottom_text;
	private TextView tv_page_up_text;
	private TextView tv_page_down_text;
	private ImageView tv_page_down_image;
	private ImageView tv_page_up_image;
	/**
	 * Records whether the page buttons were last hidden or shown. It starts true, so the first
	 * screen with a loader shows them.
	 */
	private boolean hide = true;
	private boolean openTips = true;

	public boolean isOpenTips() {
		return openTips;
	}

	public void setOpenTips(boolean openTips) {
		this.openTips = openTips;
	}

	public Button getBack() {
		return back;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public LinearLayout getPage_up() {
		return page_up;
	}

	public LinearLayout getPage_down() {
		return page_down;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Log.D)
			Log.d("Temp", "Bottom  onCreateView-->> " + view);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume and scaled by DPIUtil. navigation_bottom is assigned in
		// realCreateViewMethod, which must have run first.
		ViewGroup.LayoutParams l = navigation_bottom.getLayoutParams();
		l.height = DPIUtil.dip2pxByMultiples(17.0F);
		navigation_bottom.setLayoutParams(l);
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {

		view = inflater.inflate(R.layout.navigation_bottom, container, false);
		if (Log.D) {
			Log.d("Temp", "Bottom  realCreateViewMethod-->> ");
		}
		navigation_bottom = (RelativeLayout) view.findViewById(R.id.navigation_bottom_bar);
		navigation_bottom.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_bottom_bg));
		page_up = (LinearLayout) view.findViewById(R.id.page_up);

		page_down = (LinearLayout) view.findViewById(R.id.page_down);
		back = (Button) view.findViewById(R.id.back_navigation);
		tv_page_up_text = (TextView) view.findViewById(R.id.tv_page_up_text);
		tv_page_down_text = (TextView) view.findViewById(R.id.tv_page_down_text);
		tv_page_up_text.setPadding(DPIUtil.dip2pxByMultiples(1.0F), 0, 0, 0);
		tv_page_down_text.setPadding(DPIUtil.dip2pxByMultiples(1.0F), 0, 0, 0);

		// Resource dimensions come back as floating-point pixels and the cast truncates them.
		int up_down_height = (int) getActivity().getResources().getDimension(R.dimen.bottom_fragment_up_down_height);
		int up_down_width = (int) getActivity().getResources().getDimension(R.dimen.bottom_fragment_up_down_width);

		if (Log.D) {
			Log.d(TAG, "up_down_height=" + up_down_height + " up_down_width=" + up_down_width);
		}
		changeViewSize(page_up, up_down_width, up_down_height);
		changeViewSize(page_down, up_down_width, up_down_height);
		changeViewSize(back, up_down_width, up_down_height);

		tv_page_down_image = (ImageView) view.findViewById(R.id.tv_page_down_image);
		tv_page_up_image = (ImageView) view.findViewById(R.id.tv_page_up_image);
		changeViewSize(tv_page_down_image, 5.0F, 5.0F);
		changeViewSize(tv_page_up_image, 5.0F, 5.0F);
		// All three buttons share one listener that restores focus requests when they lose focus.
		page_down.setOnFocusChangeListener(mFocusChangeListener);
		page_up.setOnFocusChangeListener(mFocusChangeListener);
		back.setOnFocusChangeListener(mFocusChangeListener);

		navigation_bottom_text = (TextView) view.findViewById(R.id.navigation_bottom_text);
		navigation_bottom_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DPIUtil.dip2pxByMultiples(5.0F));

		// The inherited map is cleared so a re-created view keeps no stale ids. Only the back
		// button is registered, mapped to 0.
		if (keyList == null) {
			keyList = new HashMap<Integer, Integer>();
		}
		keyList.clear();

		keyList.put(back.getId(), 0);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click first calls setAllowToRequestFocus(false); mFocusChangeListener turns
				// it back on when a bar button loses focus.
				SetRequestFocus(false);
				// Only a key-down event is built, and the main activity handles it through
				// dispatchKeyEvent as it would a back key press.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				getMainActivity().dispatchKeyEvent(keyEvent);
			}
		});

		page_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Log.D) {
					Log.d("NavigationFragment", "page down!!");
				}
				SetRequestFocus(false);
				MyActivity myAct = getCurrentMyActivity();
				// A current screen that does not implement the interface ignores the click.
				if (myAct instanceof OnPageDownListener) {
					if (Log.D) {
						Log.d("NavigationFragment", "page down listener!!");
					}
					OnPageDownListener down = (OnPageDownListener) myAct;
					if (Log.D)
						Log.d("Temp", "down -->> " + down);
					down.onPageDown();
				}
			}
		});

		page_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Log.D) {
					Log.d("NavigationFragment", "page up!!");
				}
				SetRequestFocus(false);
				MyActivity myAct = getCurrentMyActivity();

				if (myAct instanceof OnPageUpListener) {
					if (Log.D) {
						Log.d("NavigationFragment", "page up listener!!");
					}
					OnPageUpListener up = (OnPageUpListener) myAct;
					up.onPageUp();
				}
			}
		});
		return view;
	}

	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				// Since hasFocus is false here, this always passes true, undoing the false set by
				// a click.
				SetRequestFocus(!hasFocus);
			}
		}

	};

	private void SetRequestFocus(boolean flag) {
		setAllowToRequestFocus(flag);
	}

	public void notifyTextChanged(final int count) {
		// With the digitalGuideSwitch property off, the text is cleared at once. Otherwise the
		// change is posted and applied later. For example, count 3 formats R.string.common_tips
		// with 3, while zero or a negative count clears the text.
		if (!Configuration.getBooleanProperty("digitalGuideSwitch")) {
			navigation_bottom_text.setText("");
		} else {
			Runnable action;
			if (count > 0) {
				if (Log.D) {
					Log.d(TAG, "count > 0 -->> ");
				}
				action = new Runnable() {
					public void run() {
						navigation_bottom_text.setText(getMainActivity().getString(R.string.common_tips, count));
					}
				};
			} else {
				if (Log.D) {
					Log.d(TAG, "count <= 0 -->> ");
				}
				action = new Runnable() {
					public void run() {
						navigation_bottom_text.setText("");
					}
				};
			}
			post(action);
		}
	}

	public void notifyTextChanged(final String text) {
		// Same switch as the count overload, but any given text, including an empty one, is shown
		// as is.
		if (!Configuration.getBooleanProperty("digitalGuideSwitch")) {
			navigation_bottom_text.setText("");
		} else {
			Runnable action = new Runnable() {
				public void run() {
					navigation_bottom_text.setText(text);
				}
			};
			post(action);
		}
	}

	@Override
	public void onCurrentMyActivityChanged() {
		if (Log.D)
			Log.d(TAG, "onCurrentMyActivityChanged -->> ");

		// getGridView may return null. Then focus-up from every bar button is cleared with NO_ID.
		GridView g = getCurrentMyActivity().getGridView();
		if (Log.D)
			Log.d(TAG, "g.getId() -->> " + g);

		if (g != null) {
			back.setNextFocusUpId(g.getId());
			page_down.setNextFocusUpId(g.getId());
			page_up.setNextFocusUpId(g.getId());
		} else {
			back.setNextFocusUpId(View.NO_ID);
			page_down.setNextFocusUpId(View.NO_ID);
			page_up.setNextFocusUpId(View.NO_ID);
		}
		NextPageLoaderForTV loader = getCurrentMyActivity().getNextPageLoader();
		if (loader != null) {
			if (Log.D)
				Log.d(TAG, "to  show -->> ");
			// Visibility is changed only when hide differs from the wanted state.
			if (isHide()) {
				showPageTurningButton();
			}
			// Page up is enabled unless the loader is on the first page, and page down unless the
			// last page has loaded. For example, page one of several gives page up disabled and
			// page down enabled.
			setPageUpEnable(!loader.isFirstPage());
			setPageDownEnable(!loader.isLoadedLastPage());
		} else {
			if (Log.D)
				Log.d(TAG, "to  hide -->> ");
			if (!isHide()) {
				hidePageTurningButton();
			}
		}
		// The tips text is cleared on every screen change.
		notifyTextChanged("");
	}

	public int getFocusableId() {
		// Checks page down first, then page up, then falls back to back. A button needs to be
		// focusable (set by setEnable) and shown, and hideView's GONE makes isShown false.
		if (page_down.isFocusable() && page_down.isShown()) {
			return page_down.getId();
		} else if (page_up.isFocusable() && page_up.isShown()) {
			return page_up.getId();
		} else {
			return back.getId();
		}
	}

	public void hidePageTurningButton() {
		setHide(true);
		if (Log.D)
			Log.d(TAG, "hideTurning -->> ");
		hidePageDown();

		hidePageUp();
	}

	public void hidePageDown() {
		hideView(page_down);
	}

	public void showPageDown() {
		showView(page_down);
	}

	public void hidePageUp() {
		hideView(page_up);
	}

	public void showPageUp() {
		showView(page_up);
	}

	public void setPageDownEnable(boolean enable) {
		setEnable(page_down, enable);
	}

	public void setPageUpEnable(boolean enable) {
		setEnable(page_up, enable);
	}

	private void setEnable(final View view, final boolean enable) {
		// The button is identified by comparing its tag with the page_up and page_down string
		// resources, so the layout must set those tags. A view matching neither only gets its
		// focusable and enabled flags and the back relink. All of this runs later, in posting
		// order.
		post(new Runnable() {

			@Override
			public void run() {
				if (Log.D)
					Log.d(TAG, "setEnable -->> " + enable);
				if (getMainActivity().getResources().getString(R.string.page_up).equals(view.getTag())) {
					if (Log.D)
						Log.d(TAG, "setEnable page_up -->> " + enable);
					if (enable) {
						tv_page_up_image.setImageDrawable(BitmapUtil.getDrawable(R.drawable.tv_page_up_image));
						view.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_tool_button_selector));
						tv_page_up_text.setTextColor(Color.WHITE);
					} else {
						tv_page_up_image.setImageDrawable(BitmapUtil.getDrawable(R.drawable.tv_page_up_image_disable));
						view.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_tool_button_disable));
						tv_page_up_text.setTextColor(Color.GRAY);
						// If page up holds focus while being disabled, focus moves to page down if
						// it is focusable, else to back. This happens before setFocusable(false)
						// below removes page up's focusability.
						if (page_up.isFocused()) {
							if (page_down.isFocusable()) {
								page_down.requestFocus();
							} else {
								back.requestFocus();
							}
							SetRequestFocus(false);
						}
					}
				} else if (getMainActivity().getResources().getString(R.string.page_down).equals(view.getTag())) {
					if (Log.D)
						Log.d(TAG, "setEnable page_down -->> " + enable);
					if (enable) {
						tv_page_down_image.setImageDrawable(BitmapUtil.getDrawable(R.drawable.tv_page_down_image));
						view.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_tool_button_selector));
						tv_page_down_text.setTextColor(Color.WHITE);
						// With page down enabled, right from page up leads to it. When page down
						// is disabled while focused, page up's right target is set to itself.
						page_up.setNextFocusRightId(R.id.page_down);
					} else {
						tv_page_down_image
								.setImageDrawable(BitmapUtil.getDrawable(R.drawable.tv_page_down_image_disable));
						view.setBackgroundDrawable(BitmapUtil.getDrawable(R.drawable.tv_tool_button_disable));
						tv_page_down_text.setTextColor(Color.GRAY);
						if (page_down.isFocused()) {
							if (page_up.isFocusable()) {
								page_up.requestFocus();
								page_up.setNextFocusRightId(R.id.page_up);
							} else {
								back.requestFocus();
							}
							SetRequestFocus(false);
						}
					}
				}
				// Focusable follows enabled, which is the state that getFocusableId and the checks
				// below read.
				view.setFocusable(enable);
				view.setEnabled(enable);
				// Back's right target is itself when neither page button is focusable, else page
				// up, else page down. For example, on the first page with more pages, page up is
				// not focusable and page down is, so back goes right to page down.
				if (!page_down.isFocusable() && !page_up.isFocusable()) {
					back.setNextFocusRightId(R.id.back_navigation);
				} else if (page_up.isFocusable()) {
					back.setNextFocusRightId(R.id.page_up);
				} else if (page_down.isFocusable()) {
					back.setNextFocusRightId(R.id.page_down);
				}
			}
		});

	}

	private void showView(View view) {
		changeVisibility(view, View.VISIBLE);
	}

	private void hideView(View view) {
		// GONE also removes the button from layout, not only from view.
		changeVisibility(view, View.GONE);
	}

	public void showPageTurningButton() {
		setHide(false);
		if (Log.D)
			Log.d(TAG, "showTurning -->> ");
		showPageDown();
		showPageUp();
	}

	public interface OnPageUpListener {
		void onPageUp();
	}

	public interface OnPageDownListener {
		void onPageDown();
	}

	public interface OnPageChangeListener extends OnPageDownListener, OnPageUpListener {

	}

	public int getHeight() {
		// Pixel height of the fragment's root view: zero before layout, and it needs getView() to
		// be non-null.
		int height = getView().getHeight();
		if (Log.D) {
			Log.d(TAG, "height -->> " + height);
		}
		return height;
	}
}
