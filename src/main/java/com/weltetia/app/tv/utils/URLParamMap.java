package com.weltetia.app.tv.utils;

import java.util.HashMap;

/**
 * Query parameters of a web site address (see CommonUtil.queryBrowserUrl).
 */
public class URLParamMap extends HashMap<String, String> {
}
