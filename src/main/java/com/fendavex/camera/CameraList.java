/*
 * Keeps one process-wide registry of cameras, keyed by id, and hands the app's shared listeners to
 * every camera in it. Add picks the camera kind from the id, then wires the stored param listeners
 * and alarm listener into the camera before storing it. AddParamListener and SetAlarmListener
 * update both the stored copies and the cameras already present. Every method locks the list, so
 * Start, Stop and Clear never run while a camera or listener is being added.
 */
package com.fendavex.camera;

import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraParamListener;
import com.fendavex.ppcs.PPCSCamera;
import com.fendavex.tutk.TUTKCamera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's cameras, one per id: TUTK ids (20 characters) get a TUTKCamera, others a PPCSCamera.
 * The listeners given to the list also go to each camera added later, before it starts.
 */
public class CameraList {
	private static CameraList _instance = null;

	public static synchronized CameraList GetInstance() {
		if (_instance == null)
			_instance = new CameraList();
		return _instance;
	}

	/**
	 * LinkedHashMap makes Start and Stop go through the cameras in the order they were added.
	 */
	private Map<String, BaseCamera> _cameras = new LinkedHashMap<String, BaseCamera>();
	private List<ICameraParamListener> _paramListeners = new ArrayList<ICameraParamListener>();
	private ICamera.IAlarmListener _alarmListener = null;

	public synchronized void Add(String name, String did, String user, String pwd) {
		if (TUTKCamera.IsValidID(did))
			Add(new TUTKCamera(name, did, user, pwd));
		else
			Add(new PPCSCamera(name, did, user, pwd));
	}

	public synchronized void Add(BaseCamera camera) {
		for (ICameraParamListener listener : _paramListeners)
			camera.AddParamListener(listener);
		camera.SetAlarmListener(_alarmListener);
		// A second camera with the same id replaces the first in the map, and the first is not
		// stopped.
		_cameras.put(camera.getID(), camera);
	}

	public synchronized BaseCamera getCamera(String did) {
		return _cameras.get(did);
	}

	// Stops each camera so that no dropped session keeps reporting; the list starts anew, listeners too.
	public synchronized void Clear() {
		Stop();
		_cameras.clear();
		_paramListeners.clear();
		_alarmListener = null;
	}

	public synchronized void Start() {
		for (BaseCamera camera : _cameras.values())
			camera.Start();
	}

	public synchronized void Stop() {
		for (BaseCamera camera : _cameras.values())
			camera.Stop();
	}

	public synchronized void AddParamListener(ICameraParamListener listener) {
		if (!_paramListeners.contains(listener))
			_paramListeners.add(listener);
		for (BaseCamera camera : _cameras.values())
			camera.AddParamListener(listener);
	}

	public synchronized void SetAlarmListener(ICamera.IAlarmListener listener) {
		_alarmListener = listener;
		for (BaseCamera camera : _cameras.values())
			camera.SetAlarmListener(listener);
	}
}
