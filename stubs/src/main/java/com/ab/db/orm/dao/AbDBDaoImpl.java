/*
 * Stand-in for AndBase's AbDBDaoImpl, not the real library: a DAO for one model class over the
 * helper's database, mapping the class's @Column fields to the columns of its @Table. Open the
 * database with startReadableDatabase/startWritableDatabase (true = inside a transaction, which
 * closeDatabase(true) commits) and close it with closeDatabase.
 */
package com.ab.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.AbTableHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbDBDaoImpl<T> {

	private SQLiteOpenHelper mDbHelper;
	private Class<T> mClazz;
	private String mTableName;
	private String mIdColumn;
	private List<Field> mFields;
	private SQLiteDatabase mDb;

	public AbDBDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		mDbHelper = dbHelper;
		mClazz = clazz;
		mTableName = AbTableHelper.getTableName(clazz);
		mFields = AbTableHelper.getColumnFields(clazz);
		for (Field field : mFields) {
			if (AbTableHelper.isId(field)) {
				mIdColumn = AbTableHelper.getColumnName(field);
			}
		}
	}

	public void startReadableDatabase(boolean transaction) {
		mDb = mDbHelper.getReadableDatabase();
		if (transaction) {
			mDb.beginTransaction();
		}
	}

	public void startWritableDatabase(boolean transaction) {
		mDb = mDbHelper.getWritableDatabase();
		if (transaction) {
			mDb.beginTransaction();
		}
	}

	public void closeDatabase(boolean transaction) {
		if (mDb != null && mDb.isOpen()) {
			if (transaction) {
				mDb.setTransactionSuccessful();
				mDb.endTransaction();
			}
			mDb.close();
		}
		mDb = null;
	}

	/** Inserts the entity's columns except the auto-increment id; returns the new row id or -1. */
	public long insert(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : mFields) {
				if (!AbTableHelper.isId(field)) {
					putValue(values, AbTableHelper.getColumnName(field), field.get(entity));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return mDb.insert(mTableName, null, values);
	}

	/** Deletes the row with this id; returns the number of rows deleted. */
	public int delete(int id) {
		return mDb.delete(mTableName, mIdColumn + " = ?", new String[] { String.valueOf(id) });
	}

	/** Deletes every row of the table; returns the number of rows deleted. */
	public int deleteAll() {
		return mDb.delete(mTableName, "1", null);
	}

	public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = mDb.query(mTableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				list.add(readRow(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Runs a query; each row becomes a map of column name to the value as a String. */
	public List<Map<String, String>> queryMapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = mDb.rawQuery(sql, selectionArgs);
		try {
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					map.put(names[i], cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void execSql(String sql, Object[] bindArgs) {
		if (bindArgs == null) {
			mDb.execSQL(sql);
		} else {
			mDb.execSQL(sql, bindArgs);
		}
	}

	private T readRow(Cursor cursor) {
		try {
			Constructor<T> constructor = mClazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : mFields) {
				int index = cursor.getColumnIndex(AbTableHelper.getColumnName(field));
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> t = field.getType();
				if (t == int.class) {
					field.set(entity, cursor.getInt(index));
				} else if (t == double.class) {
					field.set(entity, cursor.getDouble(index));
				} else {
					field.set(entity, cursor.getString(index));
				}
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else {
			values.put(key, value.toString());
		}
	}
}
