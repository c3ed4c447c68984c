/*
 * Opens the SQLite file behind the ad provider and defines two tables with the same seven columns,
 * one for each screen orientation. The Android framework calls onCreate the first time the file is
 * opened. It calls onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
package com.weltetia.app.tv.jdprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 管理数据库的类
 */
public class DBHelperForHaier extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "JdHaierADS_H.db";
    public static final String JD_HAIER_AD_TABLE_NAME_HORIZONAL = "jdHaierAD_V"; //横屏数据表
    public static final String JD_HAIER_AD_TABLE_NAME_VERTICAL = "jdHaierAD_H";   //竖屏数据表

    /**
     * Raising this number makes the next getWritableDatabase or getReadableDatabase call run
     * onUpgrade, which rebuilds both tables from empty.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelperForHaier(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DBHelper", "onCreate()");
        // Both tables must exist here because the provider counts and inserts rows right after
        // opening the database. Declaring _ID as INTEGER PRIMARY KEY makes SQLite assign a row id
        // whenever an insert leaves it out.
        db.execSQL("CREATE TABLE " + JD_HAIER_AD_TABLE_NAME_VERTICAL + " ("
                + JdHaierADS.JdHaierAD._ID + " INTEGER PRIMARY KEY,"
                + JdHaierADS.JdHaierAD.AD_NAME + " TEXT,"
                + JdHaierADS.JdHaierAD.AD_ICON_TYPE + " TEXT,"
                + JdHaierADS.JdHaierAD.AD_ICON + " TEXT,"
                + JdHaierADS.JdHaierAD.AD_INTENT_DATA + " TEXT,"
                + JdHaierADS.JdHaierAD.INTENT_DATA_PARAM + " TEXT,"
                + JdHaierADS.JdHaierAD.DEFAULT_ICON + " TEXT"
                + ");");
        db.execSQL("CREATE TABLE " + JD_HAIER_AD_TABLE_NAME_HORIZONAL + " ("
                + JdHaierADS.JdHaierAD._ID + " INTEGER PRIMARY KEY,"
                + JdHaierADS.JdHaierAD.AD_NAME + " TEXT,"
                + JdHaierADS.JdHaierAD.AD_ICON_TYPE + " TEXT,"
                + JdHaierADS.JdHaierAD.AD_ICON + " TEXT,"
                + JdHaierADS.JdHaierAD.AD_INTENT_DATA + " TEXT,"
                + JdHaierADS.JdHaierAD.INTENT_DATA_PARAM + " TEXT,"
                + JdHaierADS.JdHaierAD.DEFAULT_ICON + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is lost on any version change. The provider's onCreate then finds the
        // horizontal table empty and seeds both tables again.
        db.execSQL("DROP TABLE IF EXISTS " + JD_HAIER_AD_TABLE_NAME_HORIZONAL);
        db.execSQL("DROP TABLE IF EXISTS " + JD_HAIER_AD_TABLE_NAME_VERTICAL);
        onCreate(db);
    }

}
