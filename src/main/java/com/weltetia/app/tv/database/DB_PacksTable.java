/*
 * Keeps the cart's packs in the shared database, one row per pack id, and rebuilds Pack objects
 * from the rows in rowid order.
 */
package com.weltetia.app.tv.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.app.tv.demo.config;
import com.weltetia.app.tv.entity.Pack;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart's packs saved on the device, in the table that config.GET_PACKS names: the id, count
 * and product count of each.
 */
public class DB_PacksTable {

    public static List<Pack> getPacksList() {
        List<Pack> list = new ArrayList<Pack>();
        Cursor cursor = DBHelperUtil.getDatabase().query(config.GET_PACKS,
                new String[] { "id", "num", "productCount" }, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                list.add(new Pack(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void insertPacksCart(Pack pack) {
        ContentValues values = new ContentValues();
        values.put("id", pack.getId());
        values.put("num", pack.getNum());
        values.put("productCount", pack.getProductCount());
        // A pack whose id is already saved has its row deleted and a new one inserted, which takes
        // a new rowid and so moves to the end of getPacksList.
        DBHelperUtil.getDatabase().insertWithOnConflict(config.GET_PACKS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void insertAllPacksCart(List<Pack> packs) {
        SQLiteDatabase db = DBHelperUtil.getDatabase();
        // The loop runs in one transaction: rows commit together, and a throw before
        // setTransactionSuccessful rolls all of them back.
        db.beginTransaction();
        try {
            for (Pack pack : packs) {
                insertPacksCart(pack);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void updatePacksCart(Pack pack) {
        ContentValues values = new ContentValues();
        values.put("num", pack.getNum());
        // Only num is written; productCount keeps its saved value, and an unsaved id adds no row.
        DBHelperUtil.getDatabase().update(config.GET_PACKS, values, "id = ?", new String[] { "" + pack.getId() });
    }

    /**
     * Empties the table; the table itself stays.
     */
    public static void delAllPacksCart() {
        DBHelperUtil.getDatabase().delete(config.GET_PACKS, null, null);
    }
}
