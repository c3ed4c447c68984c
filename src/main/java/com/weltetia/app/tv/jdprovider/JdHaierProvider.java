/*
 * Shares the ad rows with other apps through a ContentProvider. onCreate opens the database
 * through DBHelperForHaier and, when the horizontal table is empty, writes one horizontal row and
 * three vertical rows. query maps the path queryAD501 to the horizontal table and queryAD502 to
 * the vertical one, then runs an SQLiteQueryBuilder limited to a fixed column map. insert, update
 * and delete write nothing.
 */
package com.weltetia.app.tv.jdprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

/**
 * 对外提供广告内容的类
 */
public class JdHaierProvider extends ContentProvider {

    private static final String TAG = "JdHaierProvider";

    private DBHelperForHaier dbHelper;
    /**
     * Static so both paths are registered once per process, before any query. Any other URI
     * matches NO_MATCH, and query turns that into an IllegalArgumentException.
     */
    private static final UriMatcher aUriMatcher;
    private static final int JD_HAIER_AD501 = 1;
    private static final int JD_HAIER_AD502 = 2;
    /**
     * Maps each column a client may request to the same name. _ID is not in the map, so a null
     * projection returns only these six columns. A projection naming any other column is rejected
     * by SQLiteQueryBuilder.
     */
    private static HashMap<String, String> jdHaierMap;


    static {
        aUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        aUriMatcher.addURI(JdHaierADS.AUTHORITY, "queryAD501", JD_HAIER_AD501);
        aUriMatcher.addURI(JdHaierADS.AUTHORITY, "queryAD502", JD_HAIER_AD502);

        jdHaierMap = new HashMap<String, String>();
        jdHaierMap.put(JdHaierADS.JdHaierAD.AD_NAME, JdHaierADS.JdHaierAD.AD_NAME);
        jdHaierMap.put(JdHaierADS.JdHaierAD.AD_ICON, JdHaierADS.JdHaierAD.AD_ICON);
        jdHaierMap.put(JdHaierADS.JdHaierAD.AD_ICON_TYPE, JdHaierADS.JdHaierAD.AD_ICON_TYPE);
        jdHaierMap.put(JdHaierADS.JdHaierAD.AD_INTENT_DATA, JdHaierADS.JdHaierAD.AD_INTENT_DATA);
        jdHaierMap.put(JdHaierADS.JdHaierAD.INTENT_DATA_PARAM, JdHaierADS.JdHaierAD.INTENT_DATA_PARAM);
        jdHaierMap.put(JdHaierADS.JdHaierAD.DEFAULT_ICON, JdHaierADS.JdHaierAD.DEFAULT_ICON);
    }

    /**
     * 实现ContentProvider类的onCreate方法
     */
    @Override
    public boolean onCreate() {
        // Calling getWritableDatabase right after creating the helper runs
        // DBHelperForHaier.onCreate on first launch, so both tables exist before the row count
        // below.
        dbHelper = new DBHelperForHaier(getContext());
        Log.d(TAG, "onCreate()-->>dbHelper:" + dbHelper);

        //创建HAIER专用广告数据库，如果不存在
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The rows below go in once: a later start finds them in the database already.
        if (DatabaseUtils.queryNumEntries(db, DBHelperForHaier.JD_HAIER_AD_TABLE_NAME_HORIZONAL) > 0) {
            // Only the horizontal table is counted. The three vertical rows are therefore inserted
            // exactly when the horizontal table is empty.
            return true;
        }

        // Icon names are stored as plain file-name strings. adName holds this app's package name
        // in all four seeded rows.
        String adIconH = "jd_haier_horizonal.png";
        ContentValues valuesH = new ContentValues();
        // 插入测试的数据
        // 横屏
        valuesH.put(JdHaierADS.JdHaierAD.AD_NAME, this.getContext().getPackageName());
        valuesH.put(JdHaierADS.JdHaierAD.AD_ICON_TYPE, "1");
        valuesH.put(JdHaierADS.JdHaierAD.AD_ICON, adIconH);
        valuesH.put(JdHaierADS.JdHaierAD.AD_INTENT_DATA, "com.weltetia.app.tv");
        valuesH.put(JdHaierADS.JdHaierAD.INTENT_DATA_PARAM, "");
        valuesH.put(JdHaierADS.JdHaierAD.DEFAULT_ICON, adIconH);
        // AD_NAME is given as the null-column hack, which SQLite uses only when the ContentValues
        // are empty.
        db.insert(DBHelperForHaier.JD_HAIER_AD_TABLE_NAME_HORIZONAL, JdHaierADS.JdHaierAD.AD_NAME, valuesH);

        // _ID is never set, so on a fresh table SQLite numbers the vertical rows 1, 2 and 3 in
        // insertion order.
        String adIconV = "jd_haier_vertical_1.png";
        ContentValues valuesV = new ContentValues();
        // 竖屏
        valuesV.put(JdHaierADS.JdHaierAD.AD_NAME, this.getContext().getPackageName());
        valuesV.put(JdHaierADS.JdHaierAD.AD_ICON_TYPE, "1");
        valuesV.put(JdHaierADS.JdHaierAD.AD_ICON, adIconV);
        valuesV.put(JdHaierADS.JdHaierAD.AD_INTENT_DATA, "com.weltetia.app.tv");
        valuesV.put(JdHaierADS.JdHaierAD.INTENT_DATA_PARAM, "");
        valuesV.put(JdHaierADS.JdHaierAD.DEFAULT_ICON, adIconV);
        db.insert(DBHelperForHaier.JD_HAIER_AD_TABLE_NAME_VERTICAL, JdHaierADS.JdHaierAD.AD_NAME, valuesV);

        adIconV = "jd_haier_vertical_2.png";
        // A new ContentValues for each row keeps each insert limited to its own values.
        valuesV = new ContentValues();
        // 竖屏
        valuesV.put(JdHaierADS.JdHaierAD.AD_NAME, this.getContext().getPackageName());
        valuesV.put(JdHaierADS.JdHaierAD.AD_ICON_TYPE, "1");
        valuesV.put(JdHaierADS.JdHaierAD.AD_ICON, adIconV);
        valuesV.put(JdHaierADS.JdHaierAD.AD_INTENT_DATA, "com.weltetia.app.tv");
        valuesV.put(JdHaierADS.JdHaierAD.INTENT_DATA_PARAM, "");
        valuesV.put(JdHaierADS.JdHaierAD.DEFAULT_ICON, adIconV);
        db.insert(DBHelperForHaier.JD_HAIER_AD_TABLE_NAME_VERTICAL, JdHaierADS.JdHaierAD.AD_NAME, valuesV);

        adIconV = "jd_haier_vertical_3.png";
        valuesV = new ContentValues();
        // 竖屏
        valuesV.put(JdHaierADS.JdHaierAD.AD_NAME, this.getContext().getPackageName());
        valuesV.put(JdHaierADS.JdHaierAD.AD_ICON_TYPE, "1");
        valuesV.put(JdHaierADS.JdHaierAD.AD_ICON, adIconV);
        valuesV.put(JdHaierADS.JdHaierAD.AD_INTENT_DATA, "com.weltetia.app.tv");
        valuesV.put(JdHaierADS.JdHaierAD.INTENT_DATA_PARAM, "");
        valuesV.put(JdHaierADS.JdHaierAD.DEFAULT_ICON, adIconV);
        db.insert(DBHelperForHaier.JD_HAIER_AD_TABLE_NAME_VERTICAL, JdHaierADS.JdHaierAD.AD_NAME, valuesV);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI.
        return null;
    }

    /**
     * 重写ContentProvider类的insert方法
     *
     * @param uri
     * @param contentValues
     * @return
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Log.d(TAG, "uri:" + uri);
        // Only logs the URI and returns null. Nothing is written.
        return null;
    }

    /**
     * 重写ContentProvider类的query方法
     *
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Log.d(TAG, "uri=" + uri + "   projection=" + projection + "   selection" + selection
                + "   selectionArgs" + selectionArgs + "   sortOrder" + sortOrder);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (aUriMatcher.match(uri)) {
            case JD_HAIER_AD501:
                qb.setTables(DBHelperForHaier.JD_HAIER_AD_TABLE_NAME_HORIZONAL);
                qb.setProjectionMap(jdHaierMap);
                break;
            case JD_HAIER_AD502:
                qb.setTables(DBHelperForHaier.JD_HAIER_AD_TABLE_NAME_VERTICAL);
                qb.setProjectionMap(jdHaierMap);
                break;
            default:
                throw new IllegalArgumentException("Uri error !" + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // selection and selectionArgs go through unchanged, with no grouping. When sortOrder is
        // null no ORDER BY is added, so CONTENT_SORT_ORDER does not apply. The caller owns the
        // returned cursor.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        Log.d(TAG, "query()--->>>Cursor c=" + c);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Reports zero rows changed and touches no table.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows deleted and touches no table.
        return 0;
    }

}
