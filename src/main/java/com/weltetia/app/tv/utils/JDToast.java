/*
 * Shows toasts on the main thread, whatever thread asks for them. Each overload ends in toast,
 * which runs the toast at once on the main thread or posts it to the main looper otherwise.
 */
package com.weltetia.app.tv.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; they show on the UI thread.
 */
public class JDToast {

	public static void toast(final Context context, final String text, final int duration) {
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		};
		// The main thread shows the toast now; any other thread hands it to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void toastOnUIThread(Context context, String text, int duration) {
		toast(context, text, duration);
	}

	public static void toastOnUIThread(Context context, int resId, int duration) {
		toast(context, context.getString(resId), duration);
	}
}
