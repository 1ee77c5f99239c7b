// Stand-in for the TUTK IOTC SDK's camera wrapper com.tutk.IOTC.Camera (native on a phone);
// it talks to the in-process stand-in camera (standin.Device, standin.TutkDevice).
package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.Device;
import standin.Devices;
import standin.TutkDevice;
import standin.VideoSource;

/** One IOTC session with a device: AV channels, video, IO control; reports come from the session's threads. */
public class Camera {
	// session and channel states, as the app's camera list shows them
	public static final int CONNECTION_STATE_CONNECTING = 0;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_OFFLINE = 6;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 8;
	private static final int FRAME_MS = 100;

	public static void init() {
		Devices.all();
	}

	/** Devices on the LAN: the stand-in's TUTK devices, at the search address of its settings. */
	public static st_LanSearchInfo[] SearchLAN() {
		// the devices' web pages answer at the address and port the search gives
		int port = standin.ApWeb.start();
		List<st_LanSearchInfo> found = new java.util.ArrayList<st_LanSearchInfo>();
		for (Device d : Devices.all()) {
			if (d.id.length() != 20)
				continue;
			st_LanSearchInfo info = new st_LanSearchInfo();
			byte[] ip = Devices.setting("search.address").getBytes();
			System.arraycopy(d.id.getBytes(), 0, info.UID, 0, 20);
			System.arraycopy(ip, 0, info.IP, 0, Math.min(ip.length, info.IP.length - 1));
			info.port = port;
			found.add(info);
		}
		return found.toArray(new st_LanSearchInfo[found.size()]);
	}

	private List<IRegisterIOTCListener> _listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	// the session thread: connect, login and IO control replies, in order
	private volatile ExecutorService _session;
	private Device _device;
	private TutkDevice _firmware;
	private volatile boolean _login;
	private Device.Listener _events;
	// the video thread of each shown channel
	private final ConcurrentHashMap<Integer, Thread> _showing = new ConcurrentHashMap<Integer, Thread>();

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public synchronized void connect(final String uid) {
		_session = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "IOTC session");
				t.setDaemon(true);
				return t;
			}
		});
		post(new Runnable() {
			public void run() {
				_device = Devices.get(uid);
				for (IRegisterIOTCListener l : _listeners)
					l.receiveSessionInfo(Camera.this, CONNECTION_STATE_CONNECTING);
				if (_device != null && !_device.reachable) {
					_device = null;
					return;
				}
				if (_device == null || !_device.online) {
					_device = null;
					for (IRegisterIOTCListener l : _listeners)
						l.receiveSessionInfo(Camera.this, CONNECTION_STATE_OFFLINE);
					return;
				}
				_firmware = new TutkDevice(_device);
			}
		});
	}

	public synchronized void disconnect() {
		if (_session == null)
			return;
		_session.shutdownNow();
		_session = null;
		_login = false;
		_showing.clear();
		if (_device != null && _events != null)
			_device.listeners.remove(_events);
		_events = null;
	}

	/** Opens an AV channel with the account; channel 0 is the live one and logs in. */
	public void start(final int avChannel, final String viewAccount, final String viewPasswd) {
		post(new Runnable() {
			public void run() {
				if (_device == null || avChannel < 0)
					return;
				boolean ok = _device.checkLogin(viewAccount, viewPasswd);
				if (avChannel == 0 && ok && !_login) {
					_login = true;
					_events = new Device.Listener() {
						public void onEvent(Device device, final Device.Event event) {
							post(new Runnable() {
								public void run() {
									deliver(8191, event);
								}
							});
						}
					};
					_device.listeners.add(_events);
				}
				for (IRegisterIOTCListener l : _listeners)
					l.receiveChannelInfo(Camera.this, avChannel,
							ok ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_WRONG_PASSWORD);
			}
		});
	}

	public void sendIOCtrl(int avChannel, final int type, final byte[] data) {
		post(new Runnable() {
			public void run() {
				if (!_login)
					return;
				deliver(type, data);
			}
		});
	}

	// on the session thread: the device handles the message (or reports the event) and its replies go out
	private void deliver(int type, Object what) {
		try {
			TutkDevice.Replies replies = new TutkDevice.Replies() {
				public void reply(int type, byte[] data) {
					for (IRegisterIOTCListener l : _listeners)
						l.receiveIOCtrlData(Camera.this, 0, type, data);
				}
			};
			if (what instanceof Device.Event)
				replies.reply(type, _firmware.eventReport((Device.Event) what));
			else
				_firmware.ioctrl(type, (byte[]) what, replies);
		} catch (struct.StructException e) {
			e.printStackTrace();
		}
	}

	/** Frames of the channel go to receiveOriginalFrameData from a video thread; a playback channel ends with its record. */
	public void startShow(final int avChannel) {
		post(new Runnable() {
			public void run() {
				if (!_login || avChannel < 0 || _showing.containsKey(avChannel))
					return;
				final ExecutorService session = _session;
				Thread video = new Thread("IOTC video " + avChannel) {
					public void run() {
						VideoSource source = new VideoSource();
						try {
							while (_session == session && _showing.get(avChannel) == this
									&& (avChannel == 0 || _device.playing != null)) {
								// no live video while the device plays a record back
								if (avChannel != 0 || !_device.playback) {
									byte[] frame = source.nextFrame();
									byte[] head = _firmware.frameHeader(avChannel, source.frameCount() * FRAME_MS);
									for (IRegisterIOTCListener l : _listeners)
										l.receiveOriginalFrameData(Camera.this, avChannel, head, head.length, frame, frame.length);
								}
								Thread.sleep(FRAME_MS);
							}
						} catch (Exception e) {
							// stopped
						}
						_showing.remove(avChannel, this);
					}
				};
				video.setDaemon(true);
				_showing.put(avChannel, video);
				video.start();
			}
		});
	}

	public void stopShow(int avChannel) {
		_showing.remove(avChannel);
	}

	/** Closes an AV channel that start opened; a playback channel's video ends with it. */
	public void stop(int avChannel) {
		_showing.remove(avChannel);
	}

	// Audio plays and records inside the SDK on a phone; the stand-in has no sound path.
	public void SetMute(int avChannel, boolean mute) {
	}

	public void startListening(int avChannel) {
		if (_device != null)
			_device.listening = true;
	}

	public void stopListening(int avChannel) {
		if (_device != null)
			_device.listening = false;
	}

	public void startSpeaking(int avChannel) {
		if (_device != null)
			_device.speaking = true;
	}

	public void stopSpeaking(int avChannel) {
		if (_device != null)
			_device.speaking = false;
	}

	private void post(Runnable r) {
		ExecutorService s = _session;
		if (s != null && !s.isShutdown())
			s.execute(r);
	}
}
