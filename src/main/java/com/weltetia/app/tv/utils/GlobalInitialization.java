/*
 * Checks whether the server's version is newer than the running build's version name. The check
 * runs on the current screen's async pool, and a newer version shows a long toast on the UI
 * thread. The answer is compared part by part as numbers. A missing part, or one with no digits,
 * counts as zero.
 */
package com.weltetia.app.tv.utils;

import android.widget.Toast;

import com.weltetia.app.tv.MainActivity;
import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.http.HttpGroup;

public class GlobalInitialization {

	private static final String TAG = "GlobalInitialization";

	/**
	 * Asks the server (functionId "version", answer {"version":"x.y.z"}) for the newest version
	 * and tells the user when it is newer than this build's version name.
	 */
	public static void checkVersion() {
		HttpGroup.HttpSetting setting = new HttpGroup.HttpSetting();
		setting.setFunctionId("version");
		setting.setListener(new HttpGroup.OnCommonListener() {
			public void onReady(HttpGroup.HttpSettingParams params) {
			}

			public void onEnd(HttpGroup.HttpResponse response) {
				JSONObjectProxy json = response.getJSONObject();
				// A response with no JSON object, or with no string "version", ends the check
				// silently.
				String version = json == null ? null : json.getStringOrNull("version");
				if (Log.D) {
					Log.d(TAG, "checkVersion() server -->> " + version);
				}
				if (version != null && isNewer(version, StatisticsReportUtil.getSoftwareVersionName())) {
					MainActivity mainActivity = MyApplication.getInstance().getMainActivity();
					JDToast.toastOnUIThread(mainActivity, mainActivity.getString(R.string.software_need_update_msg), Toast.LENGTH_LONG);
				}
			}

			public void onError(HttpGroup.HttpError error) {
				if (Log.D) {
					Log.d(TAG, "checkVersion() error -->> " + error);
				}
			}
		});
		// Needs a current MyActivity whose pool runs the request.
		MyActivity.getCurrentMyActivity().getHttpGroupaAsynPool().add(setting);
	}

	/**
	 * Compares dotted version names number by number; a missing part counts 0.
	 */
	private static boolean isNewer(String server, String mine) {
		String[] a = server.split("\\.");
		// "" + mine turns a null version name into "null", which has no digits and so reads as 0.
		String[] b = ("" + mine).split("\\.");
		// Example: server "1.10" against mine "1.9.3" gives 1=1, then 10>9, so the result is true.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int toInt(String part) {
		// Non-digits are dropped, so "3beta" counts 3.
		String digits = part.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
