/*
 * Static wrapper around one shared SQLiteDatabase that initDB opens using the name MySQLiteHelper
 * recorded. A helper must be constructed and initDB called before any other method here. Methods
 * either run raw SQL, use the insert/update/delete/query API with a column map turned into
 * ContentValues, or convert a cursor's rows into a JSON array for the page. The ById and
 * saveOrUpdate helpers build a "column=?" clause from a key column name.
 */
package nin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nin.common.MyApplication;
import nin.db.MySQLiteHelper;

/**
 * 页面本地数据库
 */
public class SQLiteUtil {

	/**
	 * Shared by every method; null until initDB runs.
	 */
	private static SQLiteDatabase db;

	// 打开MySQLiteHelper建好的库, 先关上次打开的
	public static void initDB() {
		// Reopening closes the previous handle first, so only one stays open.
		if (db != null) {
			db.close();
		}
		db = MyApplication.me().openOrCreateDatabase(MySQLiteHelper.DB_NAME, Context.MODE_PRIVATE, null);
	}

	public static void createTableBySQL(String sql) {
		db.execSQL(sql);
	}

	public static void saveBySQL(String sql) {
		db.execSQL(sql);
	}

	public static void updateBySQL(String sql) {
		db.execSQL(sql);
	}

	public static void deleteBySQL(String sql) {
		db.execSQL(sql);
	}

	public static Cursor findBySQL(String sql, String[] args) {
		// The caller owns the returned cursor and must close it; the ForJson methods close it
		// themselves.
		return db.rawQuery(sql, args);
	}

	public static String findBySQLForJson(String sql) {
		return CursorToJson(findBySQL(sql, null), null);
	}

	public static long save(String table, Map<String, String> args) {
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(table, null, values(args));
	}

	public static int update(String table, Map<String, String> args, String whereClause, String[] whereArgs) {
		return db.update(table, values(args), whereClause, whereArgs);
	}

	public static void delete(String table, String whereClause, String[] whereArgs) {
		db.delete(table, whereClause, whereArgs);
	}

	public static Cursor find(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
			String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public static Cursor findAll(String table) {
		return find(table, null, null, null, null, null, null, null);
	}

	// whereClause: ID字段名, whereArgs: ID值
	public static Cursor findById(String table, String[] columns, String whereClause, String whereArgs) {
		// With whereClause "id" and whereArgs "5" the query runs "id=?" bound to "5", so the value
		// is never spliced into the SQL.
		return find(table, columns, whereClause + "=?", new String[] { whereArgs }, null, null, null, null);
	}

	public static int updateById(String table, Map<String, String> args, String whereClause, String whereArgs) {
		return update(table, args, whereClause + "=?", new String[] { whereArgs });
	}

	public static String findByIdForJson(String table, String[] columns, String whereClause, String whereArgs) {
		// columns also limits which fields appear in the JSON; null means all fields.
		return CursorToJson(findById(table, columns, whereClause, whereArgs), columns, table);
	}

	public static String findAllByIdForJson(String table, String whereClause, String whereArgs) {
		return findByIdForJson(table, null, whereClause, whereArgs);
	}

	public static String CursorToJson(Cursor cursor, String table) {
		return CursorToJson(cursor, null, table);
	}

	/**
	 * 各行转为Json数组: [{字段:值}], columns为空时取全部字段; table仅作标识
	 */
	public static String CursorToJson(Cursor cursor, String[] columns, String table) {
		// Each name must exist in the cursor. getColumnIndex gives -1 for a missing name, and
		// getType then fails.
		String[] names = columns == null ? cursor.getColumnNames() : columns;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String name : names) {
				int i = cursor.getColumnIndex(name);
				int type = cursor.getType(i);
				// INTEGER becomes a Long and FLOAT a Double, so the JSON shows numbers. Other
				// types are read with getString; a NULL value gives null, which serializeNulls
				// keeps as JSON null.
				row.put(name, type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
						: type == Cursor.FIELD_TYPE_FLOAT ? cursor.getDouble(i) : cursor.getString(i));
			}
			rows.add(row);
		}
		// The cursor is closed once all rows are read; a cursor with no rows yields "[]".
		cursor.close();
		return new GsonBuilder().serializeNulls().create().toJson(rows);
	}

	// "字段:值" 在第一个':'处拆分
	public static Map<String, String> ArrayToMap(String[] colums) {
		Map<String, String> map = new HashMap<String, String>();
		for (String s : colums) {
			int i = s.indexOf(':');
			map.put(s.substring(0, i), s.substring(i + 1));
		}
		return map;
	}

	public static void saveOrUpdateBySQLite(String table, String[] colums, String whereClause, String[] whereArgs) {
		saveOrUpdate(table, ArrayToMap(colums), whereClause, whereArgs);
	}

	// whereClause: 作为主键的字段名
	public static void saveOrUpdateBySQLite(String table, Map<String, String> args, String whereClause) {
		// The key column's value comes from args itself: args {id=5, name=a} with "id" checks
		// "id=?" bound to "5".
		saveOrUpdate(table, args, whereClause + "=?", new String[] { args.get(whereClause) });
	}

	// 存在时更新, 不存在则保存
	private static void saveOrUpdate(String table, Map<String, String> args, String whereClause, String[] whereArgs) {
		// Counts matching rows. Any match updates all of them; otherwise args are inserted as a
		// new row.
		if (DatabaseUtils.queryNumEntries(db, table, whereClause, whereArgs) > 0) {
			update(table, args, whereClause, whereArgs);
		} else {
			save(table, args);
		}
	}

	/**
	 * Every value is put as a string; the column's affinity decides the stored type.
	 */
	private static ContentValues values(Map<String, String> args) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, String> e : args.entrySet()) {
			cv.put(e.getKey(), e.getValue());
		}
		return cv;
	}
}
