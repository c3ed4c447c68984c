/*
 * Holds GET_PACKS, one public static non-final string set to "packs".
 */
package com.weltetia.app.tv.demo;

public class config {

	public static String GET_PACKS ="packs";
}
