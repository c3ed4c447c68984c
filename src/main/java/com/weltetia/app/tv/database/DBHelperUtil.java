package com.weltetia.app.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.demo.config;

/**
 * The app's own database: the favourites, and the cart's products and packs.
 */
public class DBHelperUtil extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "shop.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FAVORITE = "favorite";

    private static DBHelperUtil instance;

    private Context context;

    public DBHelperUtil(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The database that the cart tables share, opened on the application. One helper serves every
     * thread; a new one is made only when the application is a new one.
     */
    static synchronized SQLiteDatabase getDatabase() {
        MyApplication application = MyApplication.getInstance();
        if (instance == null || instance.context != application) {
            instance = new DBHelperUtil(application);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (id INTEGER PRIMARY KEY, name TEXT, cancel INTEGER)");
        // The cart tables are read back in rowid order, the order the rows were written.
        db.execSQL("CREATE TABLE " + DB_CartTable.TABLE_NAME + " (id INTEGER UNIQUE, num INTEGER)");
        db.execSQL("CREATE TABLE " + config.GET_PACKS + " (id INTEGER UNIQUE, num INTEGER, productCount INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        db.execSQL("DROP TABLE IF EXISTS " + DB_CartTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + config.GET_PACKS);
        onCreate(db);
    }

    /**
     * Keeps a favourite by its product id, with its name and whether it has been cancelled.
     */
    public void insertOrUpdateFavority(Long id, String name, boolean cancel) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("cancel", cancel);
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
