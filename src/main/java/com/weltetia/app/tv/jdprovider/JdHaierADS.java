/*
 * Holds the constants that the provider and the database helper share: the authority under which
 * the UriMatcher registers its paths, the MIME type strings, and the column names used by both the
 * CREATE TABLE statements and the query projection map.
 */
package com.weltetia.app.tv.jdprovider;

import android.provider.BaseColumns;

/**
 * 对外提供广告内容的类
 */
public class JdHaierADS {

    public static final String AUTHORITY = "com.weltetia.app.tv.jdprovider.JdHaierADS";

    /**
     * 实现接口BaseColumns接口
     */
    public static final class JdHaierAD implements BaseColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jingdong.app.tv.jdprovider.JdHaierADS";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jingdong.app.tv.jdprovider.JdHaierADS";
        // 默认排序
        public static final String CONTENT_SORT_ORDER = "adName DESC";

        /**
         * These strings must match the column names in DBHelperForHaier.onCreate, because the
         * projection map uses each one as both key and value.
         */
        public static final String AD_NAME = "adName";
        public static final String AD_ICON_TYPE = "adIconType";
        public static final String AD_ICON = "adIcon";
        public static final String AD_INTENT_DATA = "adIntentData";
        public static final String INTENT_DATA_PARAM = "intentDataParam";
        public static final String DEFAULT_ICON = "defaultIcon";
    }
}
