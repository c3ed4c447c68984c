/*
 * Loads config.properties once, at class initialization, and serves its values by key; a missing
 * or unreadable file fails initialization instead of leaving empty settings.
 */
package com.weltetia.app.tv.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from config.properties on the class path.
 */
public class Configuration {

	private static final Properties properties = new Properties();

	static {
		try {
			InputStream in = Configuration.class.getResourceAsStream("/config.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			throw new RuntimeException("config.properties not readable", e);
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static boolean getBooleanProperty(String key) {
		// A missing key, or any value other than true in any letter case, reads as false.
		return Boolean.parseBoolean(properties.getProperty(key));
	}
}
