package com.weltetia.app.tv.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The dialog's message scroller.
 */
public class JDScrollView extends ScrollView {

	public JDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True when the message is taller than the scroller, so it should take focus to be scrolled.
	 */
	public boolean needFocusFirst() {
		View child = getChildAt(0);
		return child != null && child.getHeight() > getHeight();
	}
}
