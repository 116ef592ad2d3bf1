/*
 * Wraps one writable handle on the database opened through DBHelper and exposes insert, raw query,
 * single-statement execution and delete on it. If opening fails, the exception is printed and the
 * handle stays null.
 */
package com.zenralix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private DBHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {

        try {
            helper = new DBHelper(context);
            //因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
            //所以要确保context已初始化,我们可以把实例化DatabaseHelper写在Application或Activity创建时候
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long insert(String table, ContentValues cv) {

        return db.insert(table, null, cv);
    }

    /**
     * Runs one statement inside a transaction. If execSQL throws, the transaction ends without
     * being marked successful, so it rolls back and the exception reaches the caller.
     */
    public void add(String sql) {
        db.beginTransaction();//开始事务
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }


    public void delete(String table, String whereClause, String[] whereArgs) {
        db.delete(table, whereClause, whereArgs);
    }

    public void closeDB() {
        // 释放资源
        db.close();
    }
}
