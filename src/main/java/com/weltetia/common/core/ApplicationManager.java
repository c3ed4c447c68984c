package com.weltetia.common.core;

import android.os.Handler;
import android.os.Looper;

import com.weltetia.app.tv.utils.MyActivity;

/**
 * Opens screens and walks back through their history.
 */
public class ApplicationManager {

	/**
	 * Nothing opens when the module's premise fails. A call from another thread (a login's answer
	 * arrives on the request's thread) opens the screen on the main thread.
	 */
	public static void go(final TaskModule taskModule) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					go(taskModule);
				}
			});
			return;
		}
		if (!taskModule.premise()) {
			return;
		}
		taskModule.doInit();
		taskModule.doShow();
		BackStackManager.getInstance().add(taskModule);
	}

	/**
	 * Shows the previous module in history again by popping the fragment back stack to it.
	 * Returns false, and changes nothing, on the first screen.
	 */
	public static boolean back() {
		TaskModule previous = BackStackManager.getInstance().back();
		if (previous == null) {
			return false;
		}
		MyActivity.getMainActivity().getSupportFragmentManager().popBackStack(previous.toString(), 0);
		return true;
	}
}
