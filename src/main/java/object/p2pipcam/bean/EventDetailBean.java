package object.p2pipcam.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** One device event row: times in seconds, recordIndex >= 0 when it has a recording. */
public class EventDetailBean {
	public String devID;
	private String did;
	private int eventType;
	private int eventTime;
	private int endTime;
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

	public int getHaveLocalVideo() {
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
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
				Math.max(1, (int) (bmp.getHeight() * scale)), true);
	}

	// TODO(#10): event texts from eventTime/endTime/eventType
	public String getTimeText() {
		return "";
	}

	public String getEventText() {
		return "";
	}

	public String getPeriodText() {
		return "";
	}

	// TODO(#10): local video and index file of the recording
	public String getVideoPath() {
		return null;
	}

	public String getIndexFileText() {
		return null;
	}

	// TODO(#10): delete the stored event and its picture file
	public void remove() {
	}

	public void removePicture() {
	}
}
