// Stands in for the native P2P (PPPP) SDK library behind object.p2pipcam.nativecaller.NativeCaller: it reaches the
// in-process stand-in devices (stubs/standin, PPPPDevice) and reports back from its own thread, as the native
// library does, to the receivers registered with AddCallback (BridgeService, PPCSCamera).
package object.p2pipcam.nativecaller;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import standin.Bell;
import standin.Device;
import standin.Devices;
import standin.Drone;
import standin.PPPPDevice;
import standin.VideoSource;

/** The P2P SDK's static entry points; replies go to the registered callbacks. */
public class NativeCaller {

	/** What the library reports; a receiver overrides what it needs. */
	public static class Callback {
		/** type 0: status (0 connecting, 2 online, 5 unknown id, 6 device offline, 8 wrong user/password), 1: p2p mode. */
		public void MsgNotify(String did, int type, int param) {
		}

		public void SearchResult(int type, String mac, String name, String did, String ip, int port) {
		}

		public void CameraParams(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {
		}

		public void UserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
		}

		/** h264 1: buf is a decoded YUV420 frame. */
		public void VideoData(String did, byte[] buf, int h264, int len, int width, int height) {
		}

		/** type 1: a key frame. */
		public void H264Data(String did, byte[] data, int type, int size) {
		}

		public void AudioData(String did, byte[] pcm, int len) {
		}

		/** Answer to DoorBellCmd: command, return code, settings (LockBean's layout). */
		public void DoorBellData(String did, byte[] data, int len) {
		}

		/** Answer to SendCommonCGI: the device state as "key=value;" pairs. */
		public void CGIResult(String did, String cgi, String result) {
		}

		/** A bell's button was pressed: the bell calls. */
		public void Ring(String did) {
		}

		/** A piece of a file of the device's card (PPPPDownloadFile): data from offset, of total bytes. */
		public void FileData(String did, String name, byte[] data, int offset, int total) {
		}
	}

	// a connection to a device
	private static class Session {
		PPPPDevice dev;
		ScheduledFuture<?> video, audio;
		boolean talk;
		Device.Listener ring;
	}

	private interface Job {
		void run(String did, Session s);
	}

	private static final CopyOnWriteArrayList<Callback> _callbacks = new CopyOnWriteArrayList<Callback>();
	private static final Map<String, Session> _sessions = new ConcurrentHashMap<String, Session>();
	private static ScheduledFuture<?> _search;
	// the library's own thread: every report comes from it
	private static final ScheduledExecutorService _thread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PPPP");
			t.setDaemon(true);
			return t;
		}
	});

	public static void AddCallback(Callback cb) {
		_callbacks.addIfAbsent(cb);
	}

	public static void RemoveCallback(Callback cb) {
		_callbacks.remove(cb);
	}

	// runs job on the library thread when did is connected
	private static int run(final String did, final Job job) {
		_thread.execute(new Runnable() {
			@Override
			public void run() {
				Session s = did == null ? null : _sessions.get(did);
				if (s != null)
					job.run(did, s);
			}
		});
		return 0;
	}

	private static ScheduledFuture<?> cancel(ScheduledFuture<?> f) {
		if (f != null)
			f.cancel(false);
		return null;
	}

	private static void close(Session s) {
		s.video = cancel(s.video);
		s.audio = cancel(s.audio);
		s.dev.dev.listeners.remove(s.ring);
	}

	public static int PPPPInitial(String server) {
		return 0;
	}

	public static int PPPPNetworkDetect() {
		return 0;
	}

	public static int Init() {
		return 0;
	}

	/** Closes every connection and the search. */
	public static int Free() {
		StopSearch();
		_thread.execute(new Runnable() {
			@Override
			public void run() {
				for (Session s : _sessions.values())
					close(s);
				_sessions.clear();
			}
		});
		return 0;
	}

	/** LAN search: each PPPP device answers once, with the address of devices.properties. */
	public static synchronized int StartSearch(final int port, String user) {
		StopSearch();
		_search = _thread.schedule(new Runnable() {
			@Override
			public void run() {
				String ip = Devices.setting("search.address");
				for (Device d : Devices.all()) {
					if (!PPPPDevice.speaksPPPP(d) || !Bell.answersSearch(d))
						continue;
					int h = d.id.hashCode(), type = Arrays.asList("camera", "bell", "drone").indexOf(d.kind);
					String mac = String.format("02:00:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
					for (Callback c : _callbacks)
						c.SearchResult(type, mac, d.name, d.id, ip, port);
				}
			}
		}, 200, TimeUnit.MILLISECONDS);
		return 0;
	}

	public static synchronized int StopSearch() {
		_search = cancel(_search);
		return 0;
	}

	public static int StartPPPP(final String did, final String user, final String pwd, int mode) {
		_thread.execute(new Runnable() {
			@Override
			public void run() {
				Session old = _sessions.remove(did);
				if (old != null)
					close(old);
				for (Callback c : _callbacks)
					c.MsgNotify(did, 0, 0);
				int status = PPPPDevice.login(did, user, pwd);
				if (status == 2) {
					Session s = new Session();
					s.dev = PPPPDevice.of(Devices.get(did));
					s.dev.dev.listeners.add(s.ring = ring(did));
					_sessions.put(did, s);
				}
				for (Callback c : _callbacks) {
					c.MsgNotify(did, 0, status);
					if (status == 2) {
						c.MsgNotify(did, 1, 1);
						c.UserParams(did, "", "", "", "", user, pwd);
					}
				}
			}
		});
		return 0;
	}

	// a ring of the bell (standin.Bell.press), reported from the library thread
	private static Device.Listener ring(final String did) {
		return new Device.Listener() {
			@Override
			public void onEvent(Device device, Device.Event event) {
				if (event.type == Bell.RING)
					_thread.execute(new Runnable() {
						@Override
						public void run() {
							for (Callback c : _callbacks)
								c.Ring(did);
						}
					});
			}
		};
	}

	public static int StopPPPP(String did) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				close(s);
				_sessions.remove(did);
			}
		});
	}

	public static int StartPPPPLivestream(String did, int streamType) {
		return run(did, new Job() {
			@Override
			public void run(final String did, final Session s) {
				if (s.video == null)
					s.video = _thread.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							frame(did, s);
						}
					}, 0, 100, TimeUnit.MILLISECONDS);
			}
		});
	}

	// one frame of the live stream: the device's H.264, then the decoded picture
	private static void frame(String did, Session s) {
		byte[] h264 = s.dev.video.nextFrame();
		for (Callback c : _callbacks)
			c.H264Data(did, h264, 1, h264.length);
		byte[] yuv = new byte[VideoSource.WIDTH * VideoSource.HEIGHT * 3 / 2];
		int[] wh = new int[2];
		int len = DecodeH264Frame(h264, 1, yuv, h264.length, wh);
		if (len > 0)
			for (Callback c : _callbacks)
				c.VideoData(did, yuv, 1, len, wh[0], wh[1]);
	}

	public static int StopPPPPLivestream(String did) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				s.video = cancel(s.video);
			}
		});
	}

	public static int PPPPGetSystemParams(String did, final int type) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				if (type == 2)
					params(did, s);
			}
		});
	}

	private static void params(String did, Session s) {
		int[] p = s.dev.params();
		for (Callback c : _callbacks)
			c.CameraParams(did, p[0], p[1], p[2], p[3], p[4], p[5]);
	}

	/** Codes: 1 brightness, 2 contrast, 5 rotate, 6 framerate, 13 bitrate, 605 date code; answered with the params. */
	public static int PPPPCameraControl(String did, final int param, final int value) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				s.dev.control(param, value);
				// a drone applies picture settings without answering
				if (!Drone.is(s.dev.dev))
					params(did, s);
			}
		});
	}

	public static int SendCommonCGI(String did, final String cgi) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				String result = s.dev.cgi(cgi);
				for (Callback c : _callbacks)
					c.CGIResult(did, cgi, result);
			}
		});
	}

	/** A file of the drone's card from offset, in pieces of 64 KB; a missing file comes as one empty piece. */
	public static int PPPPDownloadFile(String did, final String name, final int offset) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				byte[] f = Drone.is(s.dev.dev) ? Drone.of(s.dev.dev).file(name) : new byte[0];
				int off = Math.min(offset, f.length);
				do {
					byte[] piece = Arrays.copyOfRange(f, off, Math.min(f.length, off + 65536));
					for (Callback c : _callbacks)
						c.FileData(did, name, piece, off, f.length);
					off += piece.length;
				} while (off < f.length);
			}
		});
	}

	public static int DoorBellCmd(String did, byte[] data, int len) {
		final byte[] cmd = Arrays.copyOf(data, Math.max(len, 48));
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				byte[] reply = s.dev.doorBell(cmd);
				for (Callback c : _callbacks)
					c.DoorBellData(did, reply, reply.length);
			}
		});
	}

	/** The device's audio: 20 ms of 8 kHz 16-bit mono PCM every 20 ms. */
	public static int PPPPStartAudio(String did) {
		return run(did, new Job() {
			@Override
			public void run(final String did, final Session s) {
				s.dev.dev.listening = true;
				if (s.audio == null)
					s.audio = _thread.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							byte[] pcm = s.dev.video.nextAudio(160);
							for (Callback c : _callbacks)
								c.AudioData(did, pcm, pcm.length);
						}
					}, 0, 20, TimeUnit.MILLISECONDS);
			}
		});
	}

	public static int PPPPStopAudio(String did) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				s.dev.dev.listening = false;
				s.audio = cancel(s.audio);
			}
		});
	}

	public static int PPPPStartTalk(String did) {
		return talk(did, true);
	}

	public static int PPPPStopTalk(String did) {
		return talk(did, false);
	}

	private static int talk(String did, final boolean on) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				s.talk = on;
				s.dev.dev.speaking = on;
			}
		});
	}

	/** Talk audio (8 kHz 16-bit mono PCM) to the device while talk is on. */
	public static int PPPPTalkAudioData(String did, byte[] data, final int len) {
		return run(did, new Job() {
			@Override
			public void run(String did, Session s) {
				if (s.talk)
					s.dev.talkBytes += len;
			}
		});
	}

	/** The library's own AVI recording: the stand-in never opens one. */
	public static int CloseAvi() {
		return 0;
	}

	/** Decodes one H.264 frame into out (YUV420); wh gets width and height; returns the byte count. */
	public static synchronized int DecodeH264Frame(byte[] data, int type, byte[] out, int len, int[] wh) {
		// one decoder (jcodec) keeps the stream state between frames
		if (h264Decoder == null) {
			h264Decoder = new org.jcodec.codecs.h264.H264Decoder();
			h264Planes = new byte[3][1920 * 1088];
		}
		org.jcodec.common.model.Picture pic;
		try {
			pic = h264Decoder.decodeFrame(java.nio.ByteBuffer.wrap(data, 0, len), h264Planes);
		} catch (RuntimeException e) {
			return 0;
		}
		int w = pic == null ? 0 : pic.getCroppedWidth(), h = pic == null ? 0 : pic.getCroppedHeight();
		if (w == 0 || w * h * 3 / 2 > out.length)
			return 0;
		// planar Y, U, V; jcodec keeps samples as value - 128
		int pos = 0;
		for (int i = 0; i < 3; i++) {
			int pw = i == 0 ? w : w / 2, ph = i == 0 ? h : h / 2, stride = pic.getPlaneWidth(i);
			byte[] plane = pic.getPlaneData(i);
			for (int r = 0; r < ph; r++)
				for (int c = 0; c < pw; c++)
					out[pos++] = (byte) (plane[r * stride + c] + 128);
		}
		wh[0] = w;
		wh[1] = h;
		return pos;
	}

	private static org.jcodec.codecs.h264.H264Decoder h264Decoder;
	private static byte[][] h264Planes;

	/** Planar YUV420 (as DecodeH264Frame gives it) to RGB565, two bytes a pixel, low byte first. */
	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int u0 = width * height, v0 = u0 + u0 / 4;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int i = y * width + x, c = (y / 2) * (width / 2) + x / 2;
				int Y = yuv[i] & 0xff, U = (yuv[u0 + c] & 0xff) - 128, V = (yuv[v0 + c] & 0xff) - 128;
				int p = (clamp(Y + 1.402 * V) >> 3) << 11 | (clamp(Y - 0.344 * U - 0.714 * V) >> 2) << 5 | clamp(Y + 1.772 * U) >> 3;
				rgb[2 * i] = (byte) p;
				rgb[2 * i + 1] = (byte) (p >> 8);
			}
		return 0;
	}

	private static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}
}
