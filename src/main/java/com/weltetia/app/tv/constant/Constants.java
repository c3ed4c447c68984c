package com.weltetia.app.tv.constant;

public class Constants {

	/**
	 * Side of the digit badge, in the units of DPIUtil.dip2pxByMultiples.
	 */
	public static final int digitalGuideWidth = 10;

	/**
	 * The RMB currency sign put before prices.
	 */
	public static final String REN_MIN_BI = "¥";
}
