/*
 * Stand-in for AndBase's AbSDDBHelper, not the real library: an SQLiteOpenHelper over the file
 * <app databases dir>/<dbPath>/<name> that creates a table for each model class. The
 * subdirectory keeps it apart from DBHelper's databases/lic.db of the same name.
 */
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class AbSDDBHelper extends SQLiteOpenHelper {

	private Class<?>[] mModelClasses;

	public AbSDDBHelper(Context context, String dbPath, String name, CursorFactory factory, int version,
			Class<?>[] modelClasses) {
		super(context, dbFile(context, dbPath, name), factory, version);
		mModelClasses = modelClasses;
	}

	private static String dbFile(Context context, String dbPath, String name) {
		File dir = context.getDatabasePath(dbPath);
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : mModelClasses) {
			db.execSQL(AbTableHelper.getCreateTableSql(clazz));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : mModelClasses) {
			db.execSQL("DROP TABLE IF EXISTS \"" + AbTableHelper.getTableName(clazz) + "\"");
		}
		onCreate(db);
	}
}
