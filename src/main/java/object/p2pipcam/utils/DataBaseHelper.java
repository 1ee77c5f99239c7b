package object.p2pipcam.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// TODO(#7): schema and the camera/alarm queries; TODO(#4): tables EventTable/RecordTable use
/** The app's SQLite database: cameras, alarm logs and counts, pictures and videos, first pictures. */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "evcam.db";
	private static final int DB_VERSION = 1;
	private static DataBaseHelper instance;

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DataBaseHelper(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	public void createCamera(String name, String did, String user, String pwd) {
	}

	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		return false;
	}

	public boolean deleteCamera(String did) {
		return false;
	}

	/** Columns 1..4: name, did, user, pwd. */
	public Cursor fetchAllCameras() {
		return null;
	}

	public void insertAlarmLogToDB(String did, String content, String date) {
	}

	/** Column 1 did, 2..5 motion, visitor, message, boot counts. */
	public Cursor fetchAllAlarmCameras() {
		return null;
	}

	public void updateCameraAlarm(String did, String value, int column) {
	}

	public void createVideoOrPic(String did, String path, String type, String date) {
	}

	public Cursor queryVideoOrPictureByDate(String did, String date, String type) {
		return null;
	}

	public void addFirstpic(String did, String path) {
	}

	public Cursor queryFirstpic(String did) {
		return null;
	}
}
