// Stand-in for the TUTK IOTC SDK's camera wrapper com.tutk.IOTC.Camera (native on a phone);
// it talks to the in-process stand-in camera.
package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One IOTC session with a device: AV channels, video/audio, IO control. */
public class Camera {
	public static void init() {
		// TODO(#4)
	}

	/** Devices on the LAN. */
	public static st_LanSearchInfo[] SearchLAN() {
		// TODO(#4)
		return new st_LanSearchInfo[0];
	}

	private List<IRegisterIOTCListener> _listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void connect(String uid) {
		// TODO(#4)
	}

	public void disconnect() {
		// TODO(#4)
	}

	public void start(int avChannel, String viewAccount, String viewPasswd) {
		// TODO(#4)
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		// TODO(#4)
	}

	public void startShow(int avChannel) {
		// TODO(#4)
	}

	public void stopShow(int avChannel) {
		// TODO(#4)
	}

	public void SetMute(int avChannel, boolean mute) {
		// TODO(#4)
	}

	public void startListening(int avChannel) {
		// TODO(#4)
	}

	public void stopListening(int avChannel) {
		// TODO(#4)
	}

	public void startSpeaking(int avChannel) {
		// TODO(#4)
	}

	public void stopSpeaking(int avChannel) {
		// TODO(#4)
	}
}
