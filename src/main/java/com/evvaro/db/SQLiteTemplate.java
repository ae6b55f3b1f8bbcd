package com.evvaro.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.evvaro.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库 zuijingxi.db 的通用操作，使用 DataHelper.db（由 DataHelper.getInstance 打开）。
 * 出错只记日志并返回默认值（-1、0、false、null），不抛给调用者。
 */
public class SQLiteTemplate {
	private static final String TAG = "SQLiteTemplate";
	private static SQLiteTemplate template;

	/**
	 * 把游标当前行转成对象，index 为该行的行号（从 1 开始）
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	// 调用者都传 false：数据库由 DataHelper 一直打开，每次操作直接执行
	public static synchronized SQLiteTemplate getInstance(boolean flag) {
		if (template == null) {
			template = new SQLiteTemplate();
		}
		return template;
	}

	public long insert(String table, ContentValues values) {
		try {
			return DataHelper.db.insert(table, null, values);
		} catch (Exception e) {
			Logger.e(TAG, "insert " + table + ": " + e.getMessage());
			return -1;
		}
	}

	public int deleteByField(String table, String field, String value) {
		try {
			return DataHelper.db.delete(table, field + "=?", new String[] { value });
		} catch (Exception e) {
			Logger.e(TAG, "delete " + table + ": " + e.getMessage());
			return 0;
		}
	}

	public int updateById(String table, String idField, String id, ContentValues values) {
		try {
			return DataHelper.db.update(table, values, idField + "=?", new String[] { id });
		} catch (Exception e) {
			Logger.e(TAG, "update " + table + ": " + e.getMessage());
			return 0;
		}
	}

	public void execSQL(String sql) {
		try {
			DataHelper.db.execSQL(sql);
		} catch (Exception e) {
			Logger.e(TAG, "execSQL: " + e.getMessage());
		}
	}

	public boolean isExistsByField(String table, String field, String value) {
		return isExistsBySQL("SELECT COUNT(*) FROM " + table + " WHERE " + field + "=?", new String[] { value });
	}

	/**
	 * sql 是 COUNT 查询：第一列大于 0 即存在
	 */
	public boolean isExistsBySQL(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = DataHelper.db.rawQuery(sql, selectionArgs);
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			Logger.e(TAG, "isExistsBySQL: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 取第一行，没有数据时返回 null
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = DataHelper.db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				return rowMapper.mapRow(cursor, 1);
			}
		} catch (Exception e) {
			Logger.e(TAG, "queryForObject: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 每行一个对象，出错时返回 null
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = DataHelper.db.rawQuery(sql, selectionArgs);
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition() + 1));
			}
			return list;
		} catch (Exception e) {
			Logger.e(TAG, "queryForList: " + e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
