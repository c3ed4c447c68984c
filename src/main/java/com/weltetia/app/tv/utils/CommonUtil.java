package com.weltetia.app.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.config.Configuration;

import java.security.MessageDigest;
import java.util.Map;

public class CommonUtil {

	public interface BrowserUrlListener {
		void onComplete(String url);
	}

	public static SharedPreferences getJdSharedPreferences() {
		return MyApplication.getInstance().getSharedPreferences("jdAndroidClient", Context.MODE_PRIVATE);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Letters, digits, "_", "-" and Chinese characters only.
	 */
	public static boolean checkUsername(String str) {
		return str.matches("[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+");
	}

	/**
	 * min to max characters, each a visible ASCII character (no space).
	 */
	public static boolean checkPassword(String str, int min, int max) {
		return str.matches("[\\x21-\\x7e]{" + min + "," + max + "}");
	}

	/**
	 * name@domain with a dotted suffix, e.g. a@b.com.
	 */
	public static boolean checkEmailWithSuffix(String str) {
		return str.matches("[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+");
	}

	/**
	 * Display length: a non-ASCII (e.g. Chinese) character counts 2, others 1.
	 */
	public static int getLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) > 127 ? 2 : 1;
		}
		return length;
	}

	/**
	 * Hands the listener the web site's page for the action:
	 * http://{host}/{action}.html?{params, URL-encoded}.
	 */
	public static void queryBrowserUrl(String action, URLParamMap params, BrowserUrlListener listener) {
		Uri.Builder builder = Uri.parse("http://" + Configuration.getProperty("host") + "/" + action + ".html")
				.buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		listener.onComplete(builder.build().toString());
	}

	/**
	 * Opens the address in the device's browser.
	 */
	public static void toBrowser(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getInstance().startActivity(intent);
	}

	public static boolean isIntentAvailable(Intent intent) {
		return !MyApplication.getInstance().getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
