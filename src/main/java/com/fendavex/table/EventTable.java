package com.fendavex.table;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.EventDetailBean;

/**
 * Device events stored in the app database.
 */
public class EventTable {
	private static EventTable _instance = null;
	private SQLiteDatabase _db;

	public static synchronized EventTable getInstance() {
		// TODO(#10): open the database when no screen has passed it yet
		if (_instance == null)
			_instance = new EventTable();
		return _instance;
	}

	public static synchronized EventTable getInstance(SQLiteDatabase db) {
		if (_instance == null)
			_instance = new EventTable();
		_instance._db = db;
		return _instance;
	}

	/** Stores an event (camera id, event type, epoch seconds, value). */
	public void Save(String did, short type, int time, int value) {
		// TODO(#10)
	}

	/** All events of a camera. */
	public List<EventDetailBean> allEvent(String did) {
		// TODO(#10)
		return new ArrayList<EventDetailBean>();
	}

	/** Events of a camera older than time (epoch seconds). */
	public List<EventDetailBean> allEvent(String did, int time) {
		// TODO(#10)
		return new ArrayList<EventDetailBean>();
	}
}
