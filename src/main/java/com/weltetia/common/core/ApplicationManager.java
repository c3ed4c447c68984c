package com.weltetia.common.core;

import com.weltetia.app.tv.utils.MyActivity;

/**
 * Opens screens and walks back through their history.
 */
public class ApplicationManager {

	/**
	 * Nothing opens when the module's premise fails.
	 */
	public static void go(TaskModule taskModule) {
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
