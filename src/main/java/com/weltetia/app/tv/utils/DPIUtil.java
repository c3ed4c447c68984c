package com.weltetia.app.tv.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.weltetia.app.tv.MyApplication;

/**
 * Sizes scaled to the screen. The layout unit of dip2pxByMultiples is 1/320 of a
 * 320x180 screen, so it is 4 px at 1280x720 and 6 px at 1920x1080.
 */
public class DPIUtil {

	private static DisplayMetrics getMetrics() {
		return MyApplication.getInstance().getResources().getDisplayMetrics();
	}

	public static int getWidth() {
		return getMetrics().widthPixels;
	}

	public static int getHeight() {
		return getMetrics().heightPixels;
	}

	public static float getMultiples() {
		return Math.min(getWidth() / 320f, getHeight() / 180f);
	}

	/**
	 * A screen bigger than 1280x720.
	 */
	public static boolean isHigh() {
		return getMultiples() > 4;
	}

	public static int dip2pxByMultiples(float dip) {
		return (int) (dip * getMultiples() + 0.5f);
	}

	public static float px2dipByMultiples(Context context, int px) {
		return px / getMultiples();
	}

	public static int dip2px(float dip) {
		return (int) (dip * getMetrics().density + 0.5f);
	}
}
