/*
 * Creates and serves the app's SQLite tables through one shared helper per application context.
 * Camera rows and their alarm-count rows are kept together: createCamera adds both, and
 * deleteCamera removes both by did. Logging a motion alarm also raises that camera's motion count
 * through updateCameraAlarm, which adds a count row when none exists. Queries return open Cursors
 * with the column order given in each method's comment, and the caller closes them.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendavex.EvcamStart.R;

/** The app's SQLite database: cameras, alarm logs and counts, pictures and videos, first pictures, events, records. */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "evcam.db";
	private static final int DB_VERSION = 1;
	// alarm count columns, by cursor index 2..5
	private static final String[] ALARM_COLUMNS = { "motion", "visitor", "message", "boot" };
	/**
	 * Set by getInstance(Context); getInstance() returns it as it is, so it is null until then.
	 */
	private static DataBaseHelper instance;
	/**
	 * The application context, compared in getInstance(Context) and used to read the motion alarm
	 * text.
	 */
	private final Context context;

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized DataBaseHelper getInstance(Context context) {
		// a new application (a new process, or a new test) gets its own helper
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new DataBaseHelper(context.getApplicationContext());
		return instance;
	}

	/** The helper the app has opened, null before that. */
	public static synchronized DataBaseHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE camera (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, did TEXT, user TEXT, pwd TEXT)");
		db.execSQL("CREATE TABLE alarmlog (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, content TEXT, date TEXT)");
		db.execSQL("CREATE TABLE alarmcamera (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, motion TEXT DEFAULT '0',"
				+ " visitor TEXT DEFAULT '0', message TEXT DEFAULT '0', boot TEXT DEFAULT '0')");
		db.execSQL("CREATE TABLE videopic (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, path TEXT, type TEXT, date TEXT)");
		db.execSQL("CREATE TABLE firstpic (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, path TEXT)");
		db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, type INTEGER, time INTEGER, value INTEGER)");
		// record has no _id column and no key; its rows hold only did, record_index and path.
		db.execSQL("CREATE TABLE IF NOT EXISTS record (did TEXT, record_index INTEGER, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDatabase() {
		// getWritableDatabase opens or creates the file on first use, and runs onCreate at that
		// point.
		return getWritableDatabase();
	}

	// a saved camera gets its own row of zero alarm counts, so AlarmTypeActivity finds it
	public void createCamera(String name, String did, String user, String pwd) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert("camera", null, camera(name, did, user, pwd));
		// The count row gets only did; the table defaults set motion, visitor, message and boot to
		// '0'.
		db.execSQL("INSERT INTO alarmcamera (did) VALUES (?)", new Object[] { did });
	}

	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		// The row is found by oldDid, so a changed UID is written over the old one. The result is
		// true when at least one row changed.
		return getWritableDatabase().update("camera", camera(name, did, user, pwd), "did = ?", new String[] { oldDid }) > 0;
	}

	public boolean deleteCamera(String did) {
		SQLiteDatabase db = getWritableDatabase();
		// The count row goes first; the result reports only whether a camera row was deleted.
		db.delete("alarmcamera", "did = ?", new String[] { did });
		return db.delete("camera", "did = ?", new String[] { did }) > 0;
	}

	/** Columns 1..4: name, did, user, pwd. */
	public Cursor fetchAllCameras() {
		// Ordering by _id gives the cameras in the order they were saved.
		return getReadableDatabase().rawQuery("SELECT _id, name, did, user, pwd FROM camera ORDER BY _id", null);
	}

	public void insertAlarmLogToDB(String did, String content, String date) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("content", content);
		values.put("date", date);
		getWritableDatabase().insert("alarmlog", null, values);
		// a motion alarm raises the camera's motion count (AlarmTypeActivity shows it)
		if (content.equals(context.getString(R.string.alerm_motion_alarm))) {
			int count = 0;
			Cursor cursor = getReadableDatabase().rawQuery("SELECT motion FROM alarmcamera WHERE did = ?", new String[] { did });
			if (cursor.moveToFirst())
				count = Integer.parseInt(cursor.getString(0));
			cursor.close();
			updateCameraAlarm(did, String.valueOf(count + 1), 2);
		}
	}

	/** The alarm log of a camera, newest first: columns 1 content, 2 date. */
	public Cursor fetchAlarmLog(String did) {
		return getReadableDatabase().rawQuery("SELECT _id, content, date FROM alarmlog WHERE did = ? ORDER BY _id DESC", new String[] { did });
	}

	/** Column 1 did, 2..5 motion, visitor, message, boot counts. */
	public Cursor fetchAllAlarmCameras() {
		return getReadableDatabase().rawQuery("SELECT _id, did, motion, visitor, message, boot FROM alarmcamera", null);
	}

	/** Sets one count (column 2..5 as fetchAllAlarmCameras reads it) of a camera. */
	public void updateCameraAlarm(String did, String value, int column) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Column 2 to 5 maps to motion, visitor, message and boot, e.g. 3 writes visitor; a column
		// outside 2..5 throws ArrayIndexOutOfBoundsException.
		values.put(ALARM_COLUMNS[column - 2], value);
		// When no row for did exists the update changes nothing, so a new row is inserted with
		// this one count and defaults for the rest.
		if (db.update("alarmcamera", values, "did = ?", new String[] { did }) == 0) {
			values.put("did", did);
			db.insert("alarmcamera", null, values);
		}
	}

	public void createVideoOrPic(String did, String path, String type, String date) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("path", path);
		values.put("type", type);
		values.put("date", date);
		getWritableDatabase().insert("videopic", null, values);
	}

	public Cursor queryVideoOrPictureByDate(String did, String date, String type) {
		// did, date and type must all match exactly as text.
		return getReadableDatabase().rawQuery("SELECT _id, did, path, type, date FROM videopic WHERE did = ? AND date = ? AND type = ?",
				new String[] { did, date, type });
	}

	public void addFirstpic(String did, String path) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first leaves at most one first picture per camera.
		db.delete("firstpic", "did = ?", new String[] { did });
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("path", path);
		db.insert("firstpic", null, values);
	}

	public Cursor queryFirstpic(String did) {
		return getReadableDatabase().rawQuery("SELECT _id, did, path FROM firstpic WHERE did = ?", new String[] { did });
	}

	private static ContentValues camera(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		return values;
	}
}
