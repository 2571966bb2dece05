// Replacement of the afinal library: stores objects in Android's SQLite, one table per class (named by
// @Table, else after the class), one column per field that is not static and not @Transient and holds a
// string, number, boolean or date; the key is the @Id field, else "id" or "_id" (numbers count up by
// themselves). Fields are read and written through their getters and setters where these exist. The
// values this class writes go in as parameters; the where and order-by texts of callers are used as given.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every public method starts by asking table() for the class's column list and key. On first use
 * by this instance, table() reads the class and its superclasses by reflection, runs CREATE TABLE
 * IF NOT EXISTS and caches the result. The SQL is then built from those fields, and query rebuilds
 * each row with newInstance, so a stored class needs a no-argument constructor. One instance is
 * shared per database name through create, which opens the file again when the cached handle is
 * closed or has a different path.
 */
public class FinalDb {
	private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context) {
		return create(context, "afinal.db");
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb finalDb = instances.get(dbName);
		// A new application process (or a database that was closed) opens the file again.
		if (finalDb == null || !finalDb.db.isOpen()
				|| !finalDb.db.getPath().equals(context.getDatabasePath(dbName).getPath())) {
			finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			instances.put(dbName, finalDb);
		}
		return finalDb;
	}

	public void save(Object entity) {
		TableInfo t = table(entity.getClass());
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : t.columns) {
			if (f == t.id && isAutoId(f)) {
				continue;
			}
			cols.append(cols.length() > 0 ? "," : "").append('"').append(f.getName()).append('"');
			marks.append(marks.length() > 0 ? ",?" : "?");
			args.add(toSql(get(entity, f)));
		}
		db.execSQL("INSERT INTO \"" + t.name + "\" (" + cols + ") VALUES (" + marks + ")", args.toArray());
	}

	/** Writes every column of the row with the entity's key. */
	public void update(Object entity) {
		TableInfo t = table(entity.getClass());
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : t.columns) {
			if (f == t.id) {
				continue;
			}
			sets.append(sets.length() > 0 ? "," : "").append('"').append(f.getName()).append("\"=?");
			args.add(toSql(get(entity, f)));
		}
		args.add(toSql(get(entity, t.id)));
		db.execSQL("UPDATE \"" + t.name + "\" SET " + sets + " WHERE \"" + t.id.getName() + "\"=?", args.toArray());
	}

	public void delete(Object entity) {
		TableInfo t = table(entity.getClass());
		deleteById(entity.getClass(), get(entity, t.id));
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo t = table(clazz);
		db.execSQL("DELETE FROM \"" + t.name + "\" WHERE \"" + t.id.getName() + "\"=?", new Object[] { toSql(id) });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		TableInfo t = table(clazz);
		db.execSQL("DELETE FROM \"" + t.name + "\"" + (strWhere == null ? "" : " WHERE " + strWhere));
	}

	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, strWhere, null);
	}

	private <T> List<T> query(Class<T> clazz, String strWhere, String orderBy) {
		TableInfo t = table(clazz);
		String sql = "SELECT * FROM \"" + t.name + "\"" + (strWhere == null ? "" : " WHERE " + strWhere)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : t.columns) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						set(entity, f, fromCursor(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static class TableInfo {
		String name;
		Field id;
		final List<Field> columns = new ArrayList<Field>();
	}

	private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	private synchronized TableInfo table(Class<?> clazz) {
		TableInfo t = tables.get(clazz);
		if (t != null) {
			return t;
		}
		t = new TableInfo();
		Table table = clazz.getAnnotation(Table.class);
		t.name = table != null ? table.name() : clazz.getName().replace('.', '_');
		Field named = null;
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class) || !isStorable(f.getType())) {
					continue;
				}
				f.setAccessible(true);
				t.columns.add(f);
				if (f.isAnnotationPresent(Id.class)) {
					t.id = f;
				} else if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
					named = f;
				}
			}
		}
		if (t.id == null) {
			t.id = named;
		}
		if (t.id == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no @Id, id or _id field");
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + t.name + "\" (");
		for (Field f : t.columns) {
			if (f != t.columns.get(0)) {
				sql.append(',');
			}
			sql.append('"').append(f.getName()).append('"');
			if (f == t.id) {
				sql.append(isAutoId(f) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(')').toString());
		tables.put(clazz, t);
		return t;
	}

	private static boolean isAutoId(Field f) {
		Class<?> type = f.getType();
		return type == int.class || type == Integer.class || type == long.class || type == Long.class;
	}

	private static boolean isStorable(Class<?> type) {
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type);
	}

	private static Object toSql(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Character) {
			return value.toString();
		}
		return value;
	}

	private static Object fromCursor(Cursor c, int i, Class<?> type) {
		if (type == String.class) {
			return c.getString(i);
		} else if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		} else if (type == short.class || type == Short.class) {
			return c.getShort(i);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) c.getInt(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (type == char.class || type == Character.class) {
			String s = c.getString(i);
			return s.length() > 0 ? s.charAt(0) : null;
		} else if (type == java.sql.Date.class) {
			return new java.sql.Date(c.getLong(i));
		} else if (Date.class.isAssignableFrom(type)) {
			return new Date(c.getLong(i));
		}
		return c.getString(i);
	}

	private static String accessor(String prefix, Field f) {
		String n = f.getName();
		return prefix + Character.toUpperCase(n.charAt(0)) + n.substring(1);
	}

	private static Object get(Object entity, Field f) {
		try {
			Method getter = null;
			try {
				getter = entity.getClass().getMethod(accessor("get", f));
			} catch (NoSuchMethodException e) {
				if (f.getType() == boolean.class || f.getType() == Boolean.class) {
					try {
						getter = entity.getClass().getMethod(accessor("is", f));
					} catch (NoSuchMethodException e2) {
						// read the field
					}
				}
			}
			if (getter != null && getter.getReturnType() == f.getType()) {
				return getter.invoke(entity);
			}
			return f.get(entity);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Object entity, Field f, Object value) {
		try {
			try {
				entity.getClass().getMethod(accessor("set", f), f.getType()).invoke(entity, value);
			} catch (NoSuchMethodException e) {
				f.set(entity, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
