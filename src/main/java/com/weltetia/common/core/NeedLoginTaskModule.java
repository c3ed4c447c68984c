package com.weltetia.common.core;

import com.weltetia.app.tv.login.LoginActivity;
import com.weltetia.app.tv.login.LoginControl;

/**
 * A screen for logged-in users only. Without a login the login screen opens first, and this
 * screen follows once the login succeeds.
 */
public abstract class NeedLoginTaskModule extends TaskModule {
	private Runnable loginSuccessBackRunnable;

	/**
	 * Runs after a successful login instead of simply opening this module.
	 */
	public void setLoginSuccessBackRunnable(Runnable loginSuccessBackRunnable) {
		this.loginSuccessBackRunnable = loginSuccessBackRunnable;
	}

	@Override
	public boolean premise() {
		if (LoginControl.isLogin()) {
			return true;
		}
		Runnable task = loginSuccessBackRunnable;
		if (task == null) {
			task = new Runnable() {
				public void run() {
					ApplicationManager.go(NeedLoginTaskModule.this);
				}
			};
		}
		LoginControl.startLoginTask(task);
		ApplicationManager.go(new LoginActivity.LoginActivityTM());
		return false;
	}
}
