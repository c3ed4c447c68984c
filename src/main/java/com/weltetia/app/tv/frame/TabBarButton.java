package com.weltetia.app.tv.frame;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.RadioButton;

/**
 * A navigation tab: a radio button drawn by one RadioStateDrawable while checked and another
 * otherwise.
 */
public class TabBarButton extends RadioButton {
	private RadioStateDrawable offDrawable;
	private RadioStateDrawable onDrawable;
	private int num;

	public TabBarButton(Context context) {
		super(context);
	}

	public void setState(String label, int iconId) {
		setState(label, iconId, 0, 3);
	}

	/**
	 * A separate icon for each state.
	 */
	public void setState(String label, int onIconId, int offIconId) {
		setDrawables(label, new RadioStateDrawable(offIconId, label, 0), new RadioStateDrawable(onIconId, label, 3));
	}

	/**
	 * One icon, drawn with offShade when not checked and onShade when checked.
	 */
	public void setState(String label, int iconId, int offShade, int onShade) {
		setDrawables(label, new RadioStateDrawable(iconId, label, offShade), new RadioStateDrawable(iconId, label, onShade));
	}

	/**
	 * The label is drawn by the drawables; it is also the tab's content description, so it can be read.
	 */
	private void setDrawables(String label, RadioStateDrawable off, RadioStateDrawable on) {
		setContentDescription(label);
		offDrawable = off;
		onDrawable = on;
		setNum(num);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_checked }, on);
		states.addState(new int[0], off);
		setButtonDrawable(states);
	}

	/**
	 * What MainActivity keeps to show the cart's count on this tab.
	 */
	public TabBarButton getStateController() {
		return this;
	}

	/**
	 * The count shown on the tab; 0 shows none. It may come before setState.
	 */
	public void setNum(int num) {
		this.num = num;
		if (onDrawable != null) {
			onDrawable.setNum(num);
			offDrawable.setNum(num);
		}
		invalidate();
	}
}
