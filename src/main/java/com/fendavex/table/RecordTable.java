package com.fendavex.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Recordings stored in the app database.
 */
public class RecordTable {
	private static RecordTable _instance = null;
	private SQLiteDatabase _db;

	public static synchronized RecordTable getInstance(SQLiteDatabase db) {
		if (_instance == null)
			_instance = new RecordTable();
		_instance._db = db;
		// TODO(#10): create the table
		return _instance;
	}
}
