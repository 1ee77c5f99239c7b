/*
 * Describes one device event and turns it into display text. Start and end times in seconds become
 * formatted strings, the type becomes a string resource and the picture file becomes a scaled
 * Bitmap. Whether a recording was downloaded is looked up in RecordTable by did and recordIndex,
 * and then remembered; removal goes through EventTable. getEventText reads resources through Pub,
 * so Pub.load must have run before it is called.
 */
package object.p2pipcam.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendavex.EvcamStart.R;
import com.fendavex.table.EventTable;
import com.fendavex.table.RecordTable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import object.p2pipcam.utils.Pub;

/** One device event row: times in seconds, recordIndex >= 0 when it has a recording. */
public class EventDetailBean {
	public String devID;
	private String did;
	private int eventType;
	private int eventTime;
	private int endTime;
	/**
	 * -1 means the event has no recording; getHaveLocalVideo looks nothing up while the value
	 * stays negative.
	 */
	private int recordIndex = -1;
	private int eventIndex;
	private int havePicture;
	private int haveLocalVideo;
	private String picturePath;
	private boolean canSel;
	private boolean selected;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getEventTime() {
		return eventTime;
	}

	public void setEventTime(int eventTime) {
		this.eventTime = eventTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public int getEventIndex() {
		return eventIndex;
	}

	public void setEventIndex(int eventIndex) {
		this.eventIndex = eventIndex;
	}

	public void setHavePicture(int havePicture) {
		this.havePicture = havePicture;
	}

	/** 1 when the recording was downloaded (RecordTable knows it), else 0. */
	public int getHaveLocalVideo() {
		// The lookup runs only while the value is 0, so once a downloaded copy is found the answer
		// stays 1 without asking RecordTable again.
		if (haveLocalVideo == 0 && recordIndex >= 0 && getVideoPath() != null)
			haveLocalVideo = 1;
		return haveLocalVideo;
	}

	public void setHaveLocalVideo(int haveLocalVideo) {
		this.haveLocalVideo = haveLocalVideo;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public boolean isCanSel() {
		return canSel;
	}

	public void setCanSel(boolean canSel) {
		this.canSel = canSel;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The picture scaled by scale, or null when there is none. */
	public Bitmap getBitmap(float scale) {
		if (picturePath == null)
			return null;
		Bitmap bmp = BitmapFactory.decodeFile(picturePath);
		if (bmp == null)
			return null;
		// Math.max keeps each side at least 1 pixel; e.g. a 640x480 picture at scale 0.001 gives
		// 0.64 and 0.48, which would otherwise round down to 0.
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
				Math.max(1, (int) (bmp.getHeight() * scale)), true);
	}

	public String getTimeText() {
		return format("yyyy-MM-dd HH:mm:ss", eventTime);
	}

	/** The event's kind: 1 motion, 2 GPIO, 0x0201 recording, 1001..1003 threshold alarms. */
	public String getEventText() {
		int id;
		switch (eventType) {
		case 1:
			id = R.string.alerm_motion_alarm;
			break;
		case 2:
			id = R.string.alerm_gpio_alarm;
			break;
		case 0x0201:
			id = R.string.event_record;
			break;
		case 1001:
			id = R.string.event_humidity;
			break;
		case 1002:
			id = R.string.event_temperature;
			break;
		case 1003:
			id = R.string.event_bodytemp;
			break;
		default:
			id = R.string.event;
		}
		return Pub.getString(id);
	}

	/** The recorded period, start to end. */
	public String getPeriodText() {
		// Only clock times are shown, so a period that crosses midnight shows no change of date.
		return format("HH:mm:ss", eventTime) + " - " + format("HH:mm:ss", endTime);
	}

	/** The downloaded copy of the recording, null when there is none. */
	public String getVideoPath() {
		RecordTable table = RecordTable.getInstance();
		return table == null ? null : table.getVideoPath(did, recordIndex);
	}

	/** The recording's name on the camera: its start in this phone's time (DateTimeStruct.parse reads it). */
	public String getIndexFileText() {
		return getTimeText();
	}

	public void remove() {
		EventTable.getInstance().remove(this);
	}

	public void removePicture() {
		// The file is deleted but picturePath keeps its value, so getBitmap then finds no file and
		// returns null.
		if (picturePath != null)
			new File(picturePath).delete();
	}

	private static String format(String pattern, int time) {
		// Seconds are multiplied as a long, since e.g. 1700000000 * 1000 overflows an int. The
		// text is in the phone's default time zone, and Locale.US keeps the digits ASCII.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time * 1000L));
	}
}
