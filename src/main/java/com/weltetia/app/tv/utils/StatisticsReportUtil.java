package com.weltetia.app.tv.utils;

import android.content.SharedPreferences;

import com.weltetia.app.tv.MyApplication;

import java.util.UUID;

public class StatisticsReportUtil {

	/**
	 * A device id made once and kept in the "jdAndroidClient" preferences under "uuid".
	 */
	public static synchronized String readDeviceUUID() {
		SharedPreferences sp = CommonUtil.getJdSharedPreferences();
		String uuid = sp.getString("uuid", "");
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * This build's versionName from the manifest.
	 */
	public static String getSoftwareVersionName() {
		MyApplication app = MyApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
