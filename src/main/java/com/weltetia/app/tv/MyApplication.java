package com.weltetia.app.tv;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import com.weltetia.app.tv.utils.ui.DialogController;

/**
 * The application: reached from everywhere through getInstance(), it knows the main activity and
 * the start activity so the whole app can be closed at once.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private MainActivity mainActivity;
	private Activity startActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public Activity getStartActivity() {
		return startActivity;
	}

	/**
	 * StartActivity sets itself here and clears this with null when it finishes.
	 */
	public void setStartActivity(Activity startActivity) {
		this.startActivity = startActivity;
	}

	public static void exitAll() {
		MyApplication application = getInstance();
		if (application.mainActivity != null) {
			application.mainActivity.finish();
		}
		if (application.startActivity != null) {
			application.startActivity.finish();
		}
	}

	/**
	 * Asks the user before exitAll(). Posted to the main activity, as callers such as the web
	 * page's script interface are not on the UI thread.
	 */
	public static void exitDialog() {
		final MainActivity mainActivity = getInstance().getMainActivity();
		mainActivity.getHandler().post(new Runnable() {
			public void run() {
				DialogController dialogController = new DialogController() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							exitAll();
						}
					}
				};
				dialogController.setTitle(mainActivity.getString(R.string.app_name));
				dialogController.setMessage(mainActivity.getString(R.string.pg_home_exit_confrim_string));
				dialogController.setPositiveButton(mainActivity.getString(R.string.ok));
				dialogController.setNegativeButton(mainActivity.getString(R.string.cancel));
				dialogController.setCanBack(true);
				dialogController.init(mainActivity);
				dialogController.show();
			}
		});
	}
}
