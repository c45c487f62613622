/*
 * Wraps one SQLite database behind static state. Every constructor opens a readable database into
 * the shared static field db. onCreate and onUpgrade also point that field at the database they
 * are handed, then make sure the permission table exists. All execute and query methods run
 * against that static handle, so they work only after some instance has been built and before
 * closeDB clears it. Results come back either as a raw Cursor or copied into a list of column-name
 * maps, with the cursor closed afterwards.
 */
package com.solmeno.id2.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySQLiteHelp extends SQLiteOpenHelper {
	private static final String TAG = "MySQLiteHelp";
	/**
	 * Shared by all instances: set by getDBConn, onCreate and onUpgrade, and cleared by closeDB.
	 */
	private static SQLiteDatabase db;
	/**
	 * Schema version used only by the two-argument constructor; the other constructors pass their
	 * own.
	 */
	private static final int version =1;

	public MySQLiteHelp(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		getDBConn();
	}

	public MySQLiteHelp(Context context, String name, int version) {
		super(context, name,null, version);
		getDBConn();
	}
	public MySQLiteHelp(Context context, String name) {
		super(context, name,null, version);
		getDBConn();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Assigned before creatPermissionDB because that method writes through the static field,
		// which is still null while getReadableDatabase is running this callback.
		MySQLiteHelp.db = db;
		creatPermissionDB();
		Log.v(TAG, "Database is created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(TAG, "Update database");
		MySQLiteHelp.db = db;
		// An upgrade only adds the permission table if it is absent; existing tables and rows are
		// left as they are.
		creatPermissionDB();
	}
	
	private void creatPermissionDB() {
		// "if not exists" lets the same statement run on both create and upgrade without failing
		// when the table is already there.
		String sqlCreate = "create table if not exists permission(_id integer primary key autoincrement, mac text,main_email text," +
                "child_email text)";
		db.execSQL(sqlCreate);
	}

    /**
     * Execute a statement on the table
     *
     * @param sql
     * @param bindArgs
     * @return <code>true</code> - success
     * <code>false</code> - failed
     */
    public boolean operateTable(String sql, Object... bindArgs) {
        // SQLite errors are caught and reported as false instead of thrown. Called with no extra
        // arguments, bindArgs is an empty array rather than null, so it still goes to the
        // two-argument execSQL.
        try {
            if (bindArgs == null) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, bindArgs);
            }
            Log.v(TAG, "operateTable true");
            return true;
        } catch (SQLException e) {
            Log.v(TAG, "operateTable false");
            e.printStackTrace();
            try {
                return false;
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Search cursor
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
	public Cursor query(String sql, String[] selectionArgs) {
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(sql, selectionArgs);
	}

    /**
     * cursor to list
     *
     * @param c
     * @return
     */
    public List<Map<String, Object>> swapCursorToList(Cursor c) {
        List<Map<String, Object>> list = new ArrayList<>();
        // A null or empty cursor yields an empty list, never null. Reading starts from the
        // cursor's current position, so a fresh cursor gives every row.
        if (c != null && c.getCount() > 0) {
            String[] columns = c.getColumnNames();
            while (c.moveToNext()) {
                Map<String, Object> map = new HashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    String key = columns[i];
                    // Each row gets its own map keyed by column name, so a repeated column name
                    // keeps only the last value. The value's class follows the stored type:
                    // INTEGER becomes Integer and REAL becomes Float.
                    int type = c.getType(i);
                    switch (type) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            int valueInt = c.getInt(i);
                            map.put(key, valueInt);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            Float valueFloat = c.getFloat(i);
                            map.put(key, valueFloat);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            String valueString = c.getString(i);
                            map.put(key, valueString);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            byte[] valueByteArray = c.getBlob(i);
                            map.put(key, valueByteArray);
                            break;
                        // NULL columns are left out of the map, so get returns null and
                        // containsKey is false for them.
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                    }
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * cursor to list
     *
     * @param sql
     * @param strings
     * @return
     */
    public List<Map<String, Object>> queryReturnList(String sql, String... strings) {
        // All rows are copied first, then the finally block closes the cursor, even if the
        // conversion throws.
        Cursor c = db.rawQuery(sql, strings);
        try {
            return swapCursorToList(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

	public int getCount(String sql, String... selectionArgs) {
		Cursor c = db.rawQuery(sql, selectionArgs);
		try {
			// Counts the rows the query returns, so a SELECT COUNT(*) statement gives 1, not the
			// counted value.
			return c != null ? c.getCount() : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Clearing the static handle lets a later constructor reopen it through getDBConn; other live
	 * instances lose their handle too.
	 */
	public void closeDB() {
		if (db != null) {
			db.close();
			db = null;
		}
		close();
	}

    private void getDBConn() {
        // Locks on the class so that two instances being built at once open the database only
        // once.
        synchronized (MySQLiteHelp.class) {
            if (db == null) {
                db = getReadableDatabase();
            }
        }
    }
}
