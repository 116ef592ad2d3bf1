/*
 * Part of the stand-in for AndBase's ORM, not the real library: reads a model class's @Table,
 * @Id and @Column annotations for AbSDDBHelper (table creation) and AbDBDaoImpl (row mapping).
 */
package com.ab.db.orm;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class AbTableHelper {

	private AbTableHelper() {
	}

	public static String getTableName(Class<?> clazz) {
		return clazz.getAnnotation(Table.class).name();
	}

	/** The class's @Column fields, made accessible, in declaration order. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	public static boolean isId(Field field) {
		return field.isAnnotationPresent(Id.class);
	}

	public static String getColumnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	/** The column's SQL type, from the field's Java type (the models have int, double and String fields). */
	public static String getColumnType(Field field) {
		Class<?> t = field.getType();
		if (t == int.class) {
			return "INTEGER";
		}
		if (t == double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	public static String getCreateTableSql(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + getTableName(clazz) + "\" (");
		boolean first = true;
		for (Field field : getColumnFields(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(getColumnName(field)).append("\" ");
			if (isId(field)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(getColumnType(field));
			}
		}
		sql.append(")");
		return sql.toString();
	}
}
