/*
 * Holds a camera's name, id, login and snapshot, and fans its reports out to the listeners screens
 * register. Subclasses turn SDK events into calls to OnParam, OnVideoData, OnH264Data and OnAlarm,
 * which walk the listener lists or call the one alarm listener. The protected fields and the
 * public _eventList hold state that a subclass's commands set, such as the quality last asked for,
 * the thresholds and the record list.
 */
package com.fendavex.basecamera;

import android.graphics.Bitmap;

import com.fendavex.struct.EVCommandDefs;
import com.fendavex.struct.EV_CAPS_STRUCT;
import com.fendavex.tutk.EventListStruct;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What every camera kind shares: its identity, its listeners and the fan-out of its reports.
 */
public abstract class BaseCamera implements ICamera {
	private String _name;
	private String _id;
	private String _user;
	private String _pwd;
	private Bitmap _bitmap = null;
	// reports come from SDK threads while screens add listeners
	private List<ICameraParamListener> _paramListeners = new CopyOnWriteArrayList<ICameraParamListener>();
	private List<ICameraDataListener> _dataListeners = new CopyOnWriteArrayList<ICameraDataListener>();
	/**
	 * Only one alarm listener at a time: setting another replaces it, and null silences alarms.
	 */
	private ICamera.IAlarmListener _alarmListener = null;

	protected int _quality = 0;
	protected EV_CAPS_STRUCT _extInfo = new EV_CAPS_STRUCT();
	protected EVCommandDefs.ExtThresholds _extThres;
	/** The records the last searchRecordList found. */
	public EventListStruct _eventList = new EventListStruct();
	protected ICamera.IRespondListener _playAudioListener = null;

	public BaseCamera(String name, String id, String user, String pwd) {
		_name = name;
		_id = id;
		_user = user;
		_pwd = pwd;
		_extThres = new EVCommandDefs.ExtThresholds();
	}

	public String getName() {
		return _name;
	}

	@Override
	public String getID() {
		return _id;
	}

	public String getUser() {
		return _user;
	}

	public String getPwd() {
		return _pwd;
	}

	public void setPwd(String pwd) {
		_pwd = pwd;
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}

	public void setBitmap(Bitmap bmp) {
		_bitmap = bmp;
	}

	/** The thresholds the last getExtThres reply filled in. */
	public EVCommandDefs.ExtThresholds getExtThres() {
		return _extThres;
	}

	// The screens add their listener again after every Stop/Start, so it is kept once.
	public void AddParamListener(ICameraParamListener listener) {
		if (!_paramListeners.contains(listener))
			_paramListeners.add(listener);
	}

	/**
	 * Same once-only rule as the param listeners, so a screen that adds itself again still gets
	 * each frame once.
	 */
	public void AddDataListener(ICameraDataListener listener) {
		if (!_dataListeners.contains(listener))
			_dataListeners.add(listener);
	}

	public void RemoveDataListener(ICameraDataListener listener) {
		_dataListeners.remove(listener);
	}

	public void SetAlarmListener(ICamera.IAlarmListener listener) {
		_alarmListener = listener;
	}

	/** Whether a failed connection is tried again; plain cameras don't. */
	public boolean Reconnect() {
		return false;
	}

	/**
	 * Called from SDK threads; the copy-on-write list lets the loop run over a snapshot while a
	 * listener is added or removed.
	 */
	protected void OnParam(int type) {
		for (ICameraParamListener l : _paramListeners)
			l.OnParam(this, type);
	}

	protected void OnVideoData(byte[] data, int len, int width, int height) {
		for (ICameraDataListener l : _dataListeners)
			l.OnVideoData(this, data, len, width, height);
	}

	protected void OnH264Data(byte[] data, int len, byte flags) {
		for (ICameraDataListener l : _dataListeners)
			l.OnH264Data(this, data, len, flags);
	}

	// Device notices (16 = capabilities read into _extInfo); no screen listens for them.
	protected void OnCustom(int type, int param) {
	}

	protected void OnAlarm(int type) {
		// Read once into a local, so a SetAlarmListener(null) between the check and the call
		// cannot lead to a call on null.
		ICamera.IAlarmListener l = _alarmListener;
		if (l != null)
			l.OnAlarm(this, type);
	}
}
