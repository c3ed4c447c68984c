package com.weltetia.app.tv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.weltetia.app.tv.MyApplication;

/**
 * Resources as Drawable (any kind, selectors included) and as Bitmap.
 */
public class BitmapUtil {

	public static Drawable getDrawable(int resId) {
		return getDrawable(MyApplication.getInstance(), resId);
	}

	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId, context.getTheme());
	}

	/**
	 * Only for bitmap files (png, jpg); gives null for an XML drawable.
	 */
	public static Bitmap readBitMap(int resId) {
		return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId);
	}
}
