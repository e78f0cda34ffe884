// Replaces com.lidroid.xutils.DbUtils of an outside library no registry serves: stores plain
// objects in the app's SQLite database "data.db".
// Rules: one table per class, named after the class's full name with '.' -> '_'; one column per
// field (named as the field) of the class and its superclasses, except static, transient and
// synthetic fields and fields of a type other than String, int, long, short, double, float,
// boolean (or their boxes) and enums (stored by name). The key is the @Id field, else a field
// named "id" or "_id"; an int/long key is INTEGER PRIMARY KEY AUTOINCREMENT and gets the new
// row's id on save. Tables are created when first used.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbUtils {

	/**
	 * The stub always opens data.db, while xUtils' DbUtils.create(context) without a name opens
	 * xUtils.db.
	 */
	private static final String DB_NAME = "data.db";
	private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** The one DbUtils of the application's database. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		String path = app.getDatabasePath(DB_NAME).getPath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			dbUtils = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	/** The first row the selector finds, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** Inserts entity as a new row. */
	public void save(Object entity) throws DbException {
		try {
			insert(entity, false);
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Inserts all entities in one transaction. */
	public void saveAll(List<?> entities) throws DbException {
		try {
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					insert(entity, false);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Replaces the row with entity's key when the key is set, else inserts a new row. */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			insert(entity, true);
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the row with entity's key. */
	public void delete(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		Field id = idField(columns(type));
		if (id == null) {
			throw new DbException("no key field in " + type.getName());
		}
		try {
			createTable(type);
			db.delete(table(type), '"' + id.getName() + "\" = ?", new String[] { String.valueOf(id.get(entity)) });
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + table(entityType));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		Class<?> type = selector.getEntityType();
		try {
			createTable(type);
			String where = selector.getWhere();
			Cursor cursor = db.rawQuery("SELECT * FROM " + table(type) + (where.isEmpty() ? "" : " WHERE " + where)
					+ limit, selector.getArgs());
			try {
				List<Field> columns = columns(type);
				Constructor<?> make = type.getDeclaredConstructor();
				make.setAccessible(true);
				List<T> list = new ArrayList<T>();
				while (cursor.moveToNext()) {
					Object entity = make.newInstance();
					for (Field f : columns) {
						int i = cursor.getColumnIndex(f.getName());
						if (i >= 0 && !cursor.isNull(i)) {
							f.set(entity, read(cursor, i, f.getType()));
						}
					}
					list.add((T) entity);
				}
				return list;
			} finally {
				cursor.close();
			}
		} catch (RuntimeException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Inserts entity. An int/long key is left to the database (and the new id written back)
	 * on a plain save, and on a replace when it is unset (0 or null).
	 */
	private void insert(Object entity, boolean replace) throws IllegalAccessException {
		Class<?> type = entity.getClass();
		createTable(type);
		List<Field> columns = columns(type);
		Field id = idField(columns);
		Object key = id == null ? null : id.get(entity);
		boolean newId = id != null && autoId(id)
				&& (!replace || key == null || ((Number) key).longValue() == 0);
		ContentValues values = new ContentValues();
		for (Field f : columns) {
			if (f != id || !newId) {
				put(values, f.getName(), f.get(entity));
			}
		}
		long row = db.insertWithOnConflict(table(type), null, values,
				replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
		if (newId) {
			Class<?> t = id.getType();
			id.set(entity, t == int.class || t == Integer.class ? (Object) (int) row : (Object) row);
		}
	}

	private void createTable(Class<?> type) {
		List<Field> columns = columns(type);
		Field id = idField(columns);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type)).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			Field f = columns.get(i);
			sql.append(i == 0 ? "" : ", ").append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
			if (f == id) {
				sql.append(autoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(')').toString());
	}

	private static String table(Class<?> type) {
		return '"' + type.getName().replace('.', '_') + '"';
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(List<Field> columns) {
		for (Field f : columns) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		for (Field f : columns) {
			if (f.getName().equals("id") || f.getName().equals("_id")) {
				return f;
			}
		}
		return null;
	}

	private static boolean autoId(Field id) {
		Class<?> t = id.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t.isEnum()) {
			return "TEXT";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static void put(ContentValues values, String name, Object v) {
		if (v == null) {
			values.putNull(name);
		} else if (v instanceof Enum) {
			values.put(name, ((Enum<?>) v).name());
		} else if (v instanceof Boolean) {
			values.put(name, (Boolean) v ? 1 : 0);
		} else if (v instanceof Double || v instanceof Float) {
			values.put(name, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(name, ((Number) v).longValue());
		} else {
			values.put(name, v.toString());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(i);
		}
		if (t.isEnum()) {
			return Enum.valueOf((Class) t, cursor.getString(i));
		}
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return cursor.getShort(i);
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(i);
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		}
		return cursor.getInt(i) != 0;
	}
}
