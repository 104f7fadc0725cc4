// Stand-in for xUtils 2's DbUtils: stores annotated beans in an SQLite database of the app.
// Table: the class's full name with '.' and '$' turned into '_'. Columns: the fields of the class and
// its superclasses that are not static or transient and have a simple type (numbers and booleans as
// INTEGER, booleans 0/1, Date as milliseconds; float/double as REAL; String as TEXT; byte[] as BLOB),
// named by @Column or else by the field, and quoted where this class writes them. The primary key is
// the @Id field (even if transient), else a field "id" or "_id"; an int or long key is
// auto-incremented, and an insert puts the new key back into the bean. A table is made when first
// used. Every value goes in as an SQL parameter; column names and operators come from the callers.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each call first goes through table(), which gets the class's mapping from Table.of and runs that
 * mapping's CREATE statement once per database. Table.of builds the mapping by reflection once per
 * class and shares it across all databases. Writes and reads then build their SQL from that
 * mapping. sqlValue turns each value into an SQLite type before bind or execSQL gets it, and find
 * rebuilds each row as a new bean through the class's no-argument constructor.
 */
public class DbUtils {

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	private final SQLiteDatabase db;
	/** Tables made or seen in this database. */
	private final Set<String> madeTables = Collections.synchronizedSet(new HashSet<String>());

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** The database "xUtils.db" of the app. */
	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	/** The app's database of this name; the same object while that file stays open. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		table(entityType);
	}

	public void dropTable(Class<?> entityType) throws DbException {
		String name = Table.of(entityType).name;
		exec("DROP TABLE IF EXISTS " + name, new ArrayList<Object>());
		madeTables.remove(name);
	}

	public void save(Object entity) throws DbException {
		// Unlike xUtils 2's save, which leaves the bean's key as it was, this also writes the new
		// auto-increment key into the bean.
		saveBindingId(entity);
	}

	/** Inserts the bean as a new row (an auto-increment key is given anew) and sets its key. */
	public boolean saveBindingId(Object entity) throws DbException {
		Table table = table(entity.getClass());
		long rowId = insert("INSERT", table, table.values(entity, !table.autoIncrement, null));
		if (table.autoIncrement) {
			table.setId(entity, rowId);
		}
		return rowId != -1;
	}

	/** Replaces the row with the bean's key, or inserts the bean when its auto-increment key is 0. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table table = table(entity.getClass());
		Object id = table.get(table.id, entity);
		if (table.autoIncrement && (id == null || ((Number) id).longValue() == 0)) {
			saveBindingId(entity);
		} else {
			insert("INSERT OR REPLACE", table, table.values(entity, true, null));
		}
	}

	private long insert(String verb, Table table, Map<String, Object> values) throws DbException {
		StringBuilder sql = new StringBuilder(verb).append(" INTO ").append(table.name).append(" (");
		StringBuilder marks = new StringBuilder();
		for (String column : values.keySet()) {
			sql.append(marks.length() == 0 ? "\"" : ", \"").append(column).append('"');
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		sql.append(") VALUES (").append(marks).append(')');
		try (SQLiteStatement statement = db.compileStatement(sql.toString())) {
			int i = 0;
			for (Object value : values.values()) {
				bind(statement, ++i, value);
			}
			return statement.executeInsert();
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		inTransaction(entities, false);
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		inTransaction(entities, true);
	}

	private void inTransaction(List<?> entities, boolean orUpdate) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		table(entities.get(0).getClass());
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				if (orUpdate) {
					saveOrUpdate(entity);
				} else {
					saveBindingId(entity);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Writes the named columns (all but the key when none are named) of the bean into the rows that match. */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		Table table = table(entity.getClass());
		Map<String, Object> values = table.values(entity, false, updateColumnNames);
		StringBuilder sql = new StringBuilder("UPDATE ").append(table.name).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, Object> value : values.entrySet()) {
			sql.append(args.isEmpty() ? "\"" : ", \"").append(value.getKey()).append("\" = ?");
			args.add(value.getValue());
		}
		exec(where(sql, whereBuilder, args), args);
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		List<Object> args = new ArrayList<Object>();
		exec(where(new StringBuilder("DELETE FROM ").append(table(entityType).name), whereBuilder, args), args);
	}

	public long count(Selector selector) throws DbException {
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(table(selector.getEntityType()).name);
		try (Cursor cursor = query(where(sql, selector.getWhereBuilder(), args), args)) {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = find(selector, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * A missing table is created and gives an empty list here, where xUtils 2 returns null without
	 * creating it.
	 */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return find(selector, selector.getLimit());
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> find(Selector selector, int limit) throws DbException {
		Table table = table(selector.getEntityType());
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = where(new StringBuilder("SELECT * FROM ").append(table.name), selector.getWhereBuilder(), args);
		if (selector.getOrderBy().length() > 0) {
			sql.append(" ORDER BY ").append(selector.getOrderBy());
		}
		if (limit >= 0) {
			sql.append(" LIMIT ").append(limit);
		}
		List<T> list = new ArrayList<T>();
		try (Cursor cursor = query(sql, args)) {
			while (cursor.moveToNext()) {
				list.add((T) table.read(cursor));
			}
		}
		return list;
	}

	private static StringBuilder where(StringBuilder sql, WhereBuilder whereBuilder, List<Object> args) {
		if (whereBuilder != null) {
			sql.append(" WHERE ").append(whereBuilder.getSql());
			args.addAll(whereBuilder.getArgs());
		}
		return sql;
	}

	private Table table(Class<?> entityType) throws DbException {
		Table table = Table.of(entityType);
		if (!madeTables.contains(table.name)) {
			exec(table.createSql(), new ArrayList<Object>());
			madeTables.add(table.name);
		}
		return table;
	}

	private void exec(CharSequence sql, List<Object> args) throws DbException {
		Object[] bindArgs = new Object[args.size()];
		for (int i = 0; i < bindArgs.length; i++) {
			bindArgs[i] = sqlValue(args.get(i));
		}
		try {
			db.execSQL(sql.toString(), bindArgs);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** rawQuery binds only Strings; this cursor factory binds each value with its own SQL type. */
	private Cursor query(CharSequence sql, final List<Object> args) throws DbException {
		try {
			return db.rawQueryWithFactory((database, driver, editTable, query) -> {
				for (int i = 0; i < args.size(); i++) {
					bind(query, i + 1, sqlValue(args.get(i)));
				}
				return new SQLiteCursor(driver, editTable, query);
			}, sql.toString(), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static void bind(SQLiteProgram program, int index, Object value) {
		if (value == null) {
			program.bindNull(index);
		} else if (value instanceof Long) {
			program.bindLong(index, (Long) value);
		} else if (value instanceof Double) {
			program.bindDouble(index, (Double) value);
		} else if (value instanceof byte[]) {
			program.bindBlob(index, (byte[]) value);
		} else {
			program.bindString(index, (String) value);
		}
	}

	/** The value as SQLite stores it: null, Long, Double, String or byte[]. */
	private static Object sqlValue(Object value) {
		if (value == null || value instanceof String || value instanceof byte[]) {
			return value;
		} else if (value instanceof Boolean) {
			return (Boolean) value ? 1L : 0L;
		} else if (value instanceof Date) {
			return ((Date) value).getTime();
		} else if (value instanceof Double || value instanceof Float) {
			return ((Number) value).doubleValue();
		} else if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value.toString();
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class || type == Date.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		} else if (type == String.class) {
			return "TEXT";
		} else if (type == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	/** How one entity class maps to its table. */
	private static final class Table {

		final Class<?> type;
		final String name;
		final Map<String, Field> columns = new LinkedHashMap<String, Field>();
		String idColumn;
		Field id;
		boolean autoIncrement;

		private Table(Class<?> type) {
			this.type = type;
			this.name = type.getName().replace('.', '_').replace('$', '_');
		}

		static synchronized Table of(Class<?> type) throws DbException {
			Table table = TABLES.get(type);
			if (table == null) {
				table = new Table(type);
				for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
					for (Field field : c.getDeclaredFields()) {
						int modifiers = field.getModifiers();
						boolean isId = field.isAnnotationPresent(Id.class);
						if (Modifier.isStatic(modifiers) || field.isSynthetic() || sqlType(field.getType()) == null
								|| (Modifier.isTransient(modifiers) && !isId)) {
							continue;
						}
						Column column = field.getAnnotation(Column.class);
						String columnName = column != null ? column.column() : field.getName();
						if (table.columns.containsKey(columnName)) {
							continue;
						}
						field.setAccessible(true);
						table.columns.put(columnName, field);
						if (isId && table.idColumn == null) {
							table.idColumn = columnName;
						}
					}
				}
				if (table.idColumn == null) {
					table.idColumn = table.columns.containsKey("id") ? "id" : table.columns.containsKey("_id") ? "_id" : null;
				}
				if (table.idColumn == null) {
					throw new DbException(type.getName() + " has no @Id, id or _id field");
				}
				table.id = table.columns.get(table.idColumn);
				Class<?> idType = table.id.getType();
				table.autoIncrement = idType == int.class || idType == Integer.class || idType == long.class
						|| idType == Long.class;
				TABLES.put(type, table);
			}
			return table;
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			sql.append('"').append(idColumn).append('"').append(autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT"
					: " " + sqlType(id.getType()) + " PRIMARY KEY");
			for (Map.Entry<String, Field> column : columns.entrySet()) {
				if (!column.getKey().equals(idColumn)) {
					sql.append(", \"").append(column.getKey()).append("\" ").append(sqlType(column.getValue().getType()));
				}
			}
			return sql.append(')').toString();
		}

		Object get(Field field, Object entity) throws DbException {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		void setId(Object entity, long rowId) throws DbException {
			try {
				Class<?> idType = id.getType();
				id.set(entity, idType == int.class || idType == Integer.class ? (Object) (int) rowId : (Object) rowId);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		/** The named columns, or all of them (the key only if withId) when none are named. */
		Map<String, Object> values(Object entity, boolean withId, String[] only) throws DbException {
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			List<String> names = new ArrayList<String>();
			if (only != null && only.length > 0) {
				Collections.addAll(names, only);
			} else {
				for (String column : columns.keySet()) {
					if (withId || !column.equals(idColumn)) {
						names.add(column);
					}
				}
			}
			for (String column : names) {
				Field field = columns.get(column);
				if (field == null) {
					throw new DbException(type.getName() + " has no column " + column);
				}
				values.put(column, sqlValue(get(field, entity)));
			}
			return values;
		}

		Object read(Cursor cursor) throws DbException {
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object entity = constructor.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field field = columns.get(cursor.getColumnName(i));
					if (field != null && !cursor.isNull(i)) {
						field.set(entity, value(cursor, i, field.getType()));
					}
				}
				return entity;
			} catch (ReflectiveOperationException e) {
				throw new DbException(e);
			}
		}

		private static Object value(Cursor cursor, int i, Class<?> type) {
			if (type == int.class || type == Integer.class) {
				return cursor.getInt(i);
			} else if (type == long.class || type == Long.class) {
				return cursor.getLong(i);
			} else if (type == short.class || type == Short.class) {
				return cursor.getShort(i);
			} else if (type == byte.class || type == Byte.class) {
				return (byte) cursor.getInt(i);
			} else if (type == boolean.class || type == Boolean.class) {
				return cursor.getInt(i) != 0;
			} else if (type == Date.class) {
				return new Date(cursor.getLong(i));
			} else if (type == double.class || type == Double.class) {
				return cursor.getDouble(i);
			} else if (type == float.class || type == Float.class) {
				return cursor.getFloat(i);
			} else if (type == byte[].class) {
				return cursor.getBlob(i);
			}
			return cursor.getString(i);
		}
	}
}
