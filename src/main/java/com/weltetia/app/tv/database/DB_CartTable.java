/*
 * Keeps the cart's products in the shared database from DBHelperUtil.getDatabase, one row per
 * product id, and turns rows back into Product objects. Writes either replace a whole row by id or
 * change only its count; reads come back in rowid order.
 */
package com.weltetia.app.tv.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.app.tv.entity.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart's products saved on the device: the id and count of each.
 */
public class DB_CartTable {

    static final String TABLE_NAME = "cart";

    public static List<Product> getCartList() {
        List<Product> list = new ArrayList<Product>();
        Cursor cursor = DBHelperUtil.getDatabase().query(TABLE_NAME, new String[] { "id", "num" }, null, null,
                null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                list.add(new Product(cursor.getLong(0), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void insertCart(Product product) {
        ContentValues values = new ContentValues();
        values.put("id", product.getId());
        values.put("num", product.getNum());
        // CONFLICT_REPLACE deletes any row with the same id and inserts a new one with a new
        // rowid, so a re-saved product moves to the end of getCartList's order.
        DBHelperUtil.getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void insertAllCart(List<Product> products) {
        SQLiteDatabase db = DBHelperUtil.getDatabase();
        // One transaction wraps the loop so the rows commit together; if the loop throws,
        // endTransaction rolls every row back.
        db.beginTransaction();
        try {
            for (Product product : products) {
                insertCart(product);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void updateCart(Product product) {
        ContentValues values = new ContentValues();
        values.put("num", product.getNum());
        // Only num changes and the row keeps its place; an id with no row is not added.
        DBHelperUtil.getDatabase().update(TABLE_NAME, values, "id = ?", new String[] { "" + product.getId() });
    }

    public static void delCart(long id) {
        DBHelperUtil.getDatabase().delete(TABLE_NAME, "id = ?", new String[] { "" + id });
    }

    public static void delAllCart() {
        DBHelperUtil.getDatabase().delete(TABLE_NAME, null, null);
    }
}
