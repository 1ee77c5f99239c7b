/*
 * Keeps one shared RecordTable over a database handle and maps a camera and recording index to its
 * local video file. getFile builds the path, Save stores that path in the record table, and
 * getVideoPath looks it up. The no-argument getInstance only returns what getInstance(db) created.
 */
package com.fendavex.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Recordings downloaded from the cameras (table record of DataBaseHelper): camera id and record
 * index to the local file.
 */
public class RecordTable {
	private static RecordTable _instance = null;
	private SQLiteDatabase _db;

	public static synchronized RecordTable getInstance(SQLiteDatabase db) {
		if (_instance == null)
			_instance = new RecordTable();
		_instance._db = db;
		return _instance;
	}

	/** The table a screen has opened, null before that. */
	public static synchronized RecordTable getInstance() {
		return _instance;
	}

	/** Where the recording index of camera did is downloaded to. */
	public static File getFile(String did, int index) {
		// Example: camera ABC1 and index 7 give IPcamer/video/ABC1_7.avi under external storage.
		return new File(Environment.getExternalStorageDirectory(), "IPcamer/video/" + did + "_" + index + ".avi");
	}

	/** Marks the download of the recording as complete. */
	public void Save(String did, int index) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("record_index", index);
		values.put("path", getFile(did, index).getPath());
		// There is no check for an existing row, so saving one recording twice adds a second row.
		_db.insert("record", null, values);
	}

	/** The local copy of the recording, null when it was not downloaded. */
	public String getVideoPath(String did, int index) {
		Cursor c = _db.rawQuery("SELECT path FROM record WHERE did = ? AND record_index = ?",
				new String[] { did, String.valueOf(index) });
		// Only the first matching row is read, and its path is returned without checking that the
		// file still exists.
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}
}
