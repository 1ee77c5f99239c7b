/*
 * Writes and reads device events in the event table through one shared EventTable, whose database
 * handle is set by whichever getInstance ran last. Save adds a row, and both allEvent forms run
 * the private query, which maps each row to an EventDetailBean, newest first. remove deletes rows
 * by camera, type and start time.
 */
package com.fendavex.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.EventDetailBean;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * Device events stored in the app database (table event of DataBaseHelper).
 */
public class EventTable {
	private static EventTable _instance = null;
	private SQLiteDatabase _db;

	/** The table on the database the app has opened. */
	public static synchronized EventTable getInstance() {
		if (_instance == null)
			_instance = new EventTable();
		// When DataBaseHelper has no instance, the handle from an earlier call is kept; if none
		// was ever set it is null, and the table methods then throw on it.
		DataBaseHelper helper = DataBaseHelper.getInstance();
		if (helper != null)
			_instance._db = helper.getDatabase();
		return _instance;
	}

	public static synchronized EventTable getInstance(SQLiteDatabase db) {
		if (_instance == null)
			_instance = new EventTable();
		// Replaces the handle for every holder of the shared instance, not only for this caller.
		_instance._db = db;
		return _instance;
	}

	/** Stores an event (camera id, event type, epoch seconds, value). */
	public void Save(String did, short type, int time, int value) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("type", type);
		values.put("time", time);
		values.put("value", value);
		// Each call inserts a new row, so saving the same event twice stores it twice.
		_db.insert("event", null, values);
	}

	/** All events of a camera, newest first. */
	public List<EventDetailBean> allEvent(String did) {
		return query("did = ?", new String[] { did });
	}

	/** Events of a camera older than time (epoch seconds). */
	public List<EventDetailBean> allEvent(String did, int time) {
		return query("did = ? AND time < ?", new String[] { did, String.valueOf(time) });
	}

	/** Deletes the stored event. */
	public void remove(EventDetailBean bean) {
		// Deletes every row that matches all three columns, so duplicates saved for one event go
		// together; value is not compared.
		_db.delete("event", "did = ? AND type = ? AND time = ?", new String[] { bean.getDid(),
				String.valueOf(bean.getEventType()), String.valueOf(bean.getEventTime()) });
	}

	private List<EventDetailBean> query(String where, String[] args) {
		List<EventDetailBean> list = new ArrayList<EventDetailBean>();
		// Columns are read by position 0 to 3 in this order, so the projection and the getters
		// below must change together.
		Cursor c = _db.query("event", new String[] { "did", "type", "time", "value" }, where, args, null, null, "time DESC");
		while (c.moveToNext()) {
			EventDetailBean bean = new EventDetailBean();
			bean.setDid(c.getString(0));
			bean.setEventType(c.getInt(1));
			bean.setEventTime(c.getInt(2));
			bean.setEndTime(c.getInt(3));
			// an event whose value (end time) is past its time has a recording, indexed by its start
			if (c.getInt(3) > c.getInt(2))
				bean.setRecordIndex(c.getInt(2));
			list.add(bean);
		}
		c.close();
		return list;
	}
}
