/*
 * Runs one P2P camera session through the NativeCaller SDK and maps the ICamera commands onto it.
 * Start registers _reports with the SDK and opens the session; each report for this id then lands
 * in state, events, file or the base class fan-out, and Stop undoes this. Commands go out through
 * send, which parks the command's Answer and listener under its exact CGI string, and state takes
 * them out again when a reply for that string arrives. Event pictures and record downloads share
 * file, which writes chunks to disk at their offsets.
 */
package com.fendavex.ppcs;

import android.os.Environment;

import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.CameraSearchInfo;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraSearchListener;
import com.fendavex.bean.AlermBean;
import com.fendavex.bean.DateBean;
import com.fendavex.bean.MailBean;
import com.fendavex.bean.SdcardBean;
import com.fendavex.bean.WifiBean;
import com.fendavex.bean.WifiScanBean;
import com.fendavex.struct.EVCommandDefs;
import com.fendavex.table.RecordTable;
import com.fendavex.tutk.DateTimeStruct;
import com.fendavex.tutk.EventStruct;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.AudioUtil;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.TrackData;

/**
 * A P2P (PPCS) camera, doorbell or drone, driven through NativeCaller. Device commands go as CGI
 * strings; every answer carries the device state ("key=value;", values URL-encoded), which this keeps,
 * the command's own values and its result (0 done).
 */
public class PPCSCamera extends BaseCamera {
	/** Drone settings the device reports. */
	public static class PlaneParams {
		public String WiFiName = "";
		public String DefaultName = "";
		public int showDate;
	}

	/** User name sent with LAN searches. */
	public static String CameraUser;

	/**
	 * Static, so only the latest StartSearch caller hears results; the callback reads it once into
	 * a local, so a change mid-report cannot make it call null.
	 */
	private static ICameraSearchListener _searchListener;
	private static final NativeCaller.Callback _searchReports = new NativeCaller.Callback() {
		@Override
		public void SearchResult(int type, String mac, String name, String did, String ip, int port) {
			ICameraSearchListener l = _searchListener;
			if (l == null)
				return;
			CameraSearchInfo info = new CameraSearchInfo();
			info.CameraType = type;
			info.ID = did;
			info.IP = ip;
			info.port = port;
			info.deviceName = name;
			l.OnSearch(info);
		}
	};

	/** LAN search; one OnSearch per device that answers on port, from the SDK's thread. */
	public static void StartSearch(ICameraSearchListener listener, int port) {
		_searchListener = listener;
		NativeCaller.AddCallback(_searchReports);
		// CameraUser must be set before this, as it goes with the search request.
		NativeCaller.StartSearch(port, CameraUser);
	}

	public String DevID;
	// the event searchEvents reports with result 1, and its picture
	public EVCommandDefs.Event event = new EVCommandDefs.Event();
	public String eventFilePath;
	/**
	 * Refreshed from wifiname, defaultname and showdate on every reply; planeParams_OK turns true
	 * with the first.
	 */
	public PlaneParams planeParams = new PlaneParams();
	public boolean planeParams_OK = false;
	// connection retries left
	public int reconnect = 0;

	/**
	 * -1 until the SDK reports a status, and again after Stop; 2 is online.
	 */
	private int _status = -1;
	private boolean _storage = false;
	private boolean _recording = false;
	/**
	 * Millisecond time the device recording is taken to have begun, back-dated from its
	 * record_time.
	 */
	private long _recordStart = 0;
	// listeners waiting for the answer to a CGI command, by command
	private Map<String, ICamera.IRespondListener> _waiting = new HashMap<String, ICamera.IRespondListener>();
	// what reads a command's own values from its answer, by command
	private Map<String, Answer> _answers = new HashMap<String, Answer>();
	// searchEvents: its listener and the events whose pictures are still to come
	private ICamera.IRespondListener _eventsListener = null;
	private LinkedList<EVCommandDefs.Event> _events = new LinkedList<EVCommandDefs.Event>();
	// downRecord: its listener and the recording
	private ICamera.IDownloadListener _downListener = null;
	/**
	 * Record index of the running download, used for the file name and for saving it to
	 * RecordTable once complete.
	 */
	private int _downIndex;

	private AudioUtil _audio = null;
	private TrackData _trackData = new TrackData();
	private boolean _listen = false;
	private boolean _talk = false;

	/**
	 * Added to the SDK only between Start and Stop; reports carry the device id, so each callback
	 * drops those of other cameras.
	 */
	private final NativeCaller.Callback _reports = new NativeCaller.Callback() {
		@Override
		public void MsgNotify(String did, int type, int param) {
			// Only type 0 carries the connection status; param 2 is the online state isOnline
			// tests.
			if (type != 0 || !did.equals(getID()))
				return;
			_status = param;
			// the device state (storage, recording, drone settings)
			if (param == 2)
				NativeCaller.SendCommonCGI(did, "get_status.cgi?");
			OnParam(param);
		}

		@Override
		public void VideoData(String did, byte[] buf, int h264, int len, int width, int height) {
			if (did.equals(getID()))
				OnVideoData(buf, len, width, height);
		}

		@Override
		public void H264Data(String did, byte[] data, int type, int size) {
			if (did.equals(getID()))
				OnH264Data(data, size, (byte) type);
		}

		@Override
		public void AudioData(String did, byte[] pcm, int len) {
			// Audio is queued for playback only while listening; AudioUtil takes it from
			// _trackData.
			if (_listen && did.equals(getID()))
				_trackData.add(pcm);
		}

		@Override
		public void CGIResult(String did, String cgi, String result) {
			// Every reply, for any command, refreshes the device state and resolves that command's
			// waiting Answer and listener.
			if (did.equals(getID()))
				state(cgi, result);
			// Runs after state; startsWith matches the command whatever its query part.
			if (did.equals(getID()) && cgi.startsWith("get_events.cgi"))
				events(field(result, "events"));
		}

		@Override
		public void FileData(String did, String name, byte[] data, int offset, int total) {
			if (did.equals(getID()))
				file(name, data, offset, total);
		}
	};

	/** Reads a command's own values from its answer, before its listener hears the result. */
	private interface Answer {
		void read(String result);
	}

	public PPCSCamera(String name, String id, String user, String pwd) {
		super(name, id, user, pwd);
	}

	/**
	 * Scans "key=value;" pairs for the first with this key and URL-decodes its value, a missing
	 * key giving ""; the appended = keeps ssid from matching ssid2. e.g. "result=0;ssid=My%20Net;"
	 * with ssid gives "My Net".
	 */
	private static String field(String result, String key) {
		for (String kv : result.split(";"))
			if (kv.startsWith(key + "="))
				return decode(kv.substring(key.length() + 1));
		return "";
	}

	/**
	 * A missing or non-numeric value throws NumberFormatException to the caller.
	 */
	private static int number(String result, String key) {
		return Integer.parseInt(field(result, key));
	}

	private static String decode(String s) {
		try {
			// A string the decoder rejects throws IllegalArgumentException; UTF-8 is always
			// supported, so the catch only meets the checked exception.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String encode(String s) {
		try {
			// null goes out as an empty value; e.g. "a b&c" becomes "a+b%26c", so & and = inside a
			// value cannot split the CGI query.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Runs for every reply on the SDK's thread; synchronized with send, so a command parked there
	 * is seen here.
	 */
	private synchronized void state(String cgi, String result) {
		_storage = field(result, "sd_status").equals("1");
		boolean recording = field(result, "recording").equals("1");
		// The start time is set only on the change to recording, back-dated by record_time
		// seconds; e.g. record_time 90 makes getRecordText show 01:30 at once.
		if (recording && !_recording)
			_recordStart = System.currentTimeMillis() - Long.parseLong(field(result, "record_time")) * 1000;
		_recording = recording;
		planeParams.WiFiName = field(result, "wifiname");
		planeParams.DefaultName = field(result, "defaultname");
		planeParams.showDate = Integer.parseInt(field(result, "showdate"));
		planeParams_OK = true;
		// The Answer runs before the listener, so a get-call's bean is filled when its listener
		// hears; remove makes each serve one reply only.
		Answer a = _answers.remove(cgi);
		if (a != null)
			a.read(result);
		// A device result of "0" is reported as 1, anything else or a missing result as 0.
		ICamera.IRespondListener l = _waiting.remove(cgi);
		if (l != null)
			l.OnRespondResult(this, 0, field(result, "result").equals("0") ? 1 : 0);
	}

	private synchronized void send(String cgi, ICamera.IRespondListener listener) {
		send(cgi, null, listener);
	}

	/**
	 * A second send of the same CGI string before its reply replaces the first one's Answer and
	 * listener, so only the latest hears; a null answer or listener leaves an earlier one in
	 * place.
	 */
	private synchronized void send(String cgi, Answer answer, ICamera.IRespondListener listener) {
		if (answer != null)
			_answers.put(cgi, answer);
		if (listener != null)
			_waiting.put(cgi, listener);
		// Parked before sending, so a fast reply always finds its entries.
		NativeCaller.SendCommonCGI(getID(), cgi);
	}

	@Override
	public boolean Reconnect() {
		// Each true answer uses up one retry; e.g. reconnect = 2 gives true, true, then false.
		if (reconnect > 0) {
			reconnect--;
			return true;
		}
		return false;
	}

	public boolean isOnline() {
		return _status == 2;
	}

	public boolean haveStorage() {
		return _storage;
	}

	public boolean isRecording() {
		return _recording;
	}

	/** Elapsed time of the running device recording, mm:ss. */
	public String getRecordText() {
		// e.g. 125 s since _recordStart gives "02:05"; minutes are not capped at 59.
		long s = (System.currentTimeMillis() - _recordStart) / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	public void Start() {
		NativeCaller.AddCallback(_reports);
		NativeCaller.StartPPPP(getID(), getUser(), getPwd(), 6);
	}

	@Override
	public void Stop() {
		// Listening and talking end first, so audio() stops AudioUtil before the session closes.
		_listen = _talk = false;
		audio();
		NativeCaller.StopPPPP(getID());
		NativeCaller.RemoveCallback(_reports);
		// isOnline stays false until the next Start reports status 2.
		_status = -1;
	}

	@Override
	public void StartVideo() {
		NativeCaller.StartPPPPLivestream(getID(), 10);
	}

	@Override
	public void StopVideo() {
		NativeCaller.StopPPPPLivestream(getID());
	}

	@Override
	public void StartAudio() {
		// The flag is set before audio(), which starts AudioUtil only when listening or talking is
		// on.
		_listen = true;
		NativeCaller.PPPPStartAudio(getID());
		audio();
	}

	@Override
	public void StopAudio() {
		_listen = false;
		NativeCaller.PPPPStopAudio(getID());
		audio();
	}

	@Override
	public void StartTalk() {
		_talk = true;
		NativeCaller.PPPPStartTalk(getID());
		audio();
	}

	@Override
	public void TalkAudioData(byte[] data, int len) {
		// AudioUtil's microphone data comes here too, and is dropped while only listening.
		if (_talk)
			NativeCaller.PPPPTalkAudioData(getID(), data, len);
	}

	@Override
	public void StopTalk() {
		_talk = false;
		NativeCaller.PPPPStopTalk(getID());
		audio();
	}

	// AudioUtil plays the device's audio and records the microphone at once: it runs while
	// listening or talking.
	private synchronized void audio() {
		// Starts one AudioUtil when the first of listening or talking turns on and stops it when
		// both are off; turning the second on while it runs does nothing.
		if ((_listen || _talk) && _audio == null) {
			// Clears audio left from an earlier run so playback starts fresh.
			_trackData.clear();
			_audio = new AudioUtil();
			_audio.Start(_trackData, new AudioUtil.IRecordData() {
				@Override
				public void OnAudioData(byte[] audioData, int nLen) {
					TalkAudioData(audioData, nLen);
				}
			});
		} else if (!_listen && !_talk && _audio != null) {
			_audio.Stop();
			_audio = null;
		}
	}

	@Override
	public void getWifiParam(final WifiBean bean, ICamera.IRespondListener listener) {
		// The bean is filled on the SDK's thread just before listener hears the result.
		send("get_wifi.cgi?", new Answer() {
			@Override
			public void read(String result) {
				bean.setSsid(field(result, "ssid"));
				bean.setAuthtype(number(result, "authtype"));
			}
		}, listener);
	}

	/** One OnScanResult for each network the device sees ("ssid,security,signal|..."), then null. */
	@Override
	public void wifiScan(final ICamera.IWifiScanListener listener) {
		// No IRespondListener is parked, so only the Answer hears the reply.
		send("wifi_scan.cgi?", new Answer() {
			@Override
			public void read(String result) {
				// e.g. aps "Home,3,-50|Cafe,0,-70" gives two beans and then the null marker; empty
				// pieces, such as after a trailing |, are skipped.
				for (String s : field(result, "aps").split("\\|")) {
					if (s.isEmpty())
						continue;
					String[] f = s.split(",");
					WifiScanBean bean = new WifiScanBean();
					bean.setSsid(decode(f[0]));
					bean.setSecurity(Integer.parseInt(f[1]));
					bean.setDbm0(Integer.parseInt(f[2]));
					listener.OnScanResult(PPCSCamera.this, bean);
				}
				// The null end marker comes even when the list is empty.
				listener.OnScanResult(PPCSCamera.this, null);
			}
		}, null);
	}

	@Override
	public void setWifiParam(WifiBean bean, ICamera.IRespondListener listener) {
		// The password goes as key; a null ssid or key goes as an empty value.
		send("set_wifi.cgi?ssid=" + encode(bean.getSsid()) + "&key=" + encode(bean.getWpa_psk()) + "&authtype="
				+ bean.getAuthtype() + "&mode=" + bean.getMode() + "&", listener);
	}

	@Override
	public void setPassword(String newPwd, String oldPwd, ICamera.IRespondListener listener) {
		send("set_users.cgi?oldpwd=" + encode(oldPwd) + "&pwd=" + encode(newPwd) + "&", listener);
	}

	@Override
	public void getAlarmParam(final ICamera.IAlarmParamListener listener) {
		// The listener gets a fresh bean built from the reply, not one passed in.
		send("get_alarm.cgi?", new Answer() {
			@Override
			public void read(String result) {
				AlermBean bean = new AlermBean();
				bean.setMotion_armed(number(result, "motion_armed"));
				bean.setMotion_sensitivity(number(result, "motion_sensitivity"));
				bean.setMail(number(result, "mail"));
				bean.setRecord(number(result, "record"));
				listener.OnAlarmParam(PPCSCamera.this, bean);
			}
		}, null);
	}

	@Override
	public void setAlarmParam(AlermBean bean, ICamera.IRespondListener listener) {
		send("set_alarm.cgi?motion_armed=" + bean.getMotion_armed() + "&motion_sensitivity=" + bean.getMotion_sensitivity()
				+ "&mail=" + bean.getMail() + "&record=" + bean.getRecord() + "&", listener);
	}

	/** now: the device clock, UTC seconds; tz: its zone in seconds east of UTC, as setTimeParam takes it. */
	@Override
	public void getTimeParam(final DateBean bean, ICamera.IRespondListener listener) {
		send("get_datetime.cgi?", new Answer() {
			@Override
			public void read(String result) {
				bean.setNow(number(result, "now"));
				bean.setTz(number(result, "tz"));
			}
		}, listener);
	}

	@Override
	public void setTimeParam(DateBean bean, ICamera.IRespondListener listener) {
		send("set_datetime.cgi?now=" + bean.getNow() + "&tz=" + bean.getTz() + "&", listener);
	}

	@Override
	public void getMailParam(final MailBean bean, ICamera.IRespondListener listener) {
		send("get_mail.cgi?", new Answer() {
			@Override
			public void read(String result) {
				bean.setSvr(field(result, "svr"));
				bean.setPort(number(result, "port"));
				bean.setSsl(number(result, "ssl"));
				bean.setPwd(field(result, "pwd"));
				bean.setSender(field(result, "sender"));
				bean.setReceiver1(field(result, "receiver1"));
				bean.setReceiver2(field(result, "receiver2"));
				bean.setReceiver3(field(result, "receiver3"));
			}
		}, listener);
	}

	@Override
	public void setMailParam(MailBean bean, ICamera.IRespondListener listener) {
		send("set_mail.cgi?svr=" + encode(bean.getSvr()) + "&port=" + bean.getPort() + "&ssl=" + bean.getSsl() + "&pwd="
				+ encode(bean.getPwd()) + "&sender=" + encode(bean.getSender()) + "&receiver1=" + encode(bean.getReceiver1())
				+ "&receiver2=" + encode(bean.getReceiver2()) + "&receiver3=" + encode(bean.getReceiver3()) + "&", listener);
	}

	@Override
	public void getStoreParam(final SdcardBean bean, ICamera.IRespondListener listener) {
		// record_enable from the reply fills the time-enable flag, the one setStoreParam sends
		// back.
		send("get_record.cgi?", new Answer() {
			@Override
			public void read(String result) {
				bean.setRecord_sd_status(number(result, "sd_status"));
				bean.setSdtotal(number(result, "sd_total"));
				bean.setSdfree(number(result, "sd_free"));
				bean.setRecord_time_enable(number(result, "record_enable"));
				bean.setRecord_timer(number(result, "record_timer"));
			}
		}, listener);
	}

	@Override
	public void setStoreParam(SdcardBean bean, ICamera.IRespondListener listener) {
		send("set_record.cgi?record_enable=" + bean.getRecord_time_enable() + "&record_timer=" + bean.getRecord_timer()
				+ "&", listener);
	}

	@Override
	public void querystorageState(ICamera.IRespondListener listener) {
		// The reply also refreshes haveStorage and isRecording through state.
		send("get_status.cgi?", listener);
	}

	@Override
	public void formatTF(ICamera.IRespondListener listener) {
		send("format_sd.cgi?", listener);
	}

	/** 0 main stream, 1 sub stream: the device's resolution control (0). */
	@Override
	public void setResolution(int resolution) {
		NativeCaller.PPPPCameraControl(getID(), 0, resolution);
	}

	/** The quality goes to the device as its frame rate. */
	@Override
	public void setVideoQuality(int quality) {
		_quality = quality;
		NativeCaller.PPPPCameraControl(getID(), 6, quality);
	}

	@Override
	public void ptzControl(int command) {
		// one step in the direction (0 up, 2 down, 4 left, 6 right)
		send("decoder_control.cgi?command=" + command + "&onestep=1&", null);
	}

	/** The card's records between the two times (UTC seconds) into _eventList, then OnRespondResult 512. */
	@Override
	public void searchRecordList(long beginTime, long endTime, final ICamera.IRespondListener listener) {
		send("get_record_file.cgi?begin=" + beginTime + "&end=" + endTime + "&", new Answer() {
			@Override
			public void read(String result) {
				// The list is replaced, not added to, on each answer.
				_eventList.eventList.clear();
				for (String s : field(result, "records").split("\\|")) {
					if (s.isEmpty())
						continue;
					// Each record is a start time in UTC seconds; e.g. "3600" becomes a GMT
					// calendar one hour after the epoch.
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					cal.setTimeInMillis(Long.parseLong(s) * 1000);
					EventStruct e = new EventStruct();
					e.stTime.setCalendar(cal);
					_eventList.eventList.add(e);
				}
				// 512 with result 1 says the list is ready; an empty list gives the same call.
				listener.OnRespondResult(PPCSCamera.this, 512, 1);
			}
		}, null);
	}

	/** Plays back the record that starts at fileName's time (as EventStruct shows it); StartVideo streams it. */
	@Override
	public void recordPlay(String fileName) {
		DateTimeStruct t = new DateTimeStruct();
		// fileName is read as a date and time and turned back into UTC seconds, the reverse of
		// searchRecordList.
		t.parse(fileName);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear zeroes the milliseconds and other fields so the seconds come out exact.
		cal.clear();
		// month - 1 because Calendar months count from 0.
		cal.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
		send("record_play.cgi?time=" + cal.getTimeInMillis() / 1000 + "&", null);
	}

	@Override
	public void recordStop() {
		send("record_play_stop.cgi?", null);
	}

	@Override
	public void getCaps(ICamera.IRespondListener listener) {
		//not support
	}

	/** Downloads recording utc_time (the device's record index) from offset into RecordTable's file. */
	@Override
	public synchronized void downRecord(int utc_time, int offset, ICamera.IDownloadListener listener) {
		// One download at a time: a new call takes over the listener and index, and later chunks
		// are saved under the new index.
		_downListener = listener;
		_downIndex = utc_time;
		NativeCaller.PPPPDownloadFile(getID(), "record_" + utc_time, offset);
	}

	@Override
	public synchronized void stopDownRecord(ICamera.IDownloadListener listener) {
		// Only unhooks the listener, after which file drops further chunks; nothing is sent to the
		// device.
		_downListener = null;
	}

	// the event list ("index,type,time,end,record|..."): each event is reported once its picture is here
	private synchronized void events(String list) {
		// A new list replaces any events still waiting for pictures.
		_events.clear();
		for (String s : list.split("\\|")) {
			if (s.isEmpty())
				continue;
			// e.g. "7,1,1000,0,3" gives index 7, type 1, time 1000, value 0 and record index 3.
			String[] f = s.split(",");
			EVCommandDefs.Event e = new EVCommandDefs.Event();
			e.index = Integer.parseInt(f[0]);
			e.event_type = (short) Integer.parseInt(f[1]);
			e.event_time = Integer.parseInt(f[2]);
			e.value = Integer.parseInt(f[3]);
			e.record_index = Integer.parseInt(f[4]);
			_events.add(e);
		}
		// Pictures are fetched one at a time, in list order.
		nextEvent();
	}

	private void nextEvent() {
		// The first waiting event's picture is requested from offset 0; with none left, result 0
		// tells the listener the search is over.
		if (!_events.isEmpty())
			NativeCaller.PPPPDownloadFile(getID(), "event_" + _events.getFirst().index + ".jpg", 0);
		else if (_eventsListener != null)
			_eventsListener.OnRespondResult(this, 0, 0);
	}

	// a piece of a file of the device's card: an event's picture, or the recording being downloaded
	private synchronized void file(String name, byte[] data, int offset, int total) {
		boolean picture = name.endsWith(".jpg");
		// Chunks nobody waits for are dropped: a picture when no event waits, a recording when no
		// download listener is set.
		if (picture ? _events.isEmpty() : _downListener == null)
			return;
		// Pictures are named from the device's file name with the camera id in front, under
		// IPcamer/drone on external storage.
		File f = picture ? new File(Environment.getExternalStorageDirectory(), "IPcamer/drone/" + getID() + "_" + name)
				: RecordTable.getFile(getID(), _downIndex);
		try {
			f.getParentFile().mkdirs();
			RandomAccessFile out = new RandomAccessFile(f, "rw");
			// Seeking to offset lets chunks land in any order and a download resume into a partly
			// written file.
			out.seek(offset);
			out.write(data);
			out.close();
		} catch (IOException e) {
			// A failed write drops the chunk without telling any listener.
			e.printStackTrace();
			return;
		}
		// e.g. a 4096-byte chunk at offset 8192 of a 16384-byte file makes done 12288.
		int done = offset + data.length;
		if (picture) {
			// A picture counts as complete only when a chunk reaches total; the first waiting
			// event is then taken as its owner.
			if (done < total)
				return;
			event = _events.removeFirst();
			eventFilePath = f.getPath();
			if (_eventsListener != null)
				_eventsListener.OnRespondResult(this, 0, 1);
			nextEvent();
		} else {
			// total > 0 keeps an unknown or empty size from marking the recording saved; progress
			// is reported for every chunk.
			if (done >= total && total > 0)
				RecordTable.getInstance(DataBaseHelper.getInstance().getDatabase()).Save(getID(), _downIndex);
			_downListener.OnProgress(this, done, total);
		}
	}

	@Override
	public void searchRecords(int beginTime, int endTime, int with_snap, ICamera.IRespondListener listener) {
		//not support
	}

	/** The device's events, oldest first: OnRespondResult 1 for each (event, eventFilePath), then 0; a null listener cancels. */
	@Override
	public synchronized void searchEvents(int beginIndex, ICamera.IRespondListener listener) {
		// Clearing here stops pictures from an earlier search being reported to this listener.
		_eventsListener = listener;
		_events.clear();
		if (listener != null)
			send("get_events.cgi?", null);
	}

	/** Deletes the events with these indexes from the device. */
	@Override
	public void delEvents(byte[] data, ICamera.IRespondListener listener) {
		// e.g. bytes 3, 7 and 200, read unsigned, give index=3,7,200.
		StringBuilder s = new StringBuilder();
		for (byte b : data)
			s.append(s.length() > 0 ? "," : "").append(b & 0xff);
		send("del_events.cgi?index=" + s + "&", listener);
	}

	@Override
	public void queryWifiResult(ICamera.IRespondListener listener) {
		//not support
	}

	@Override
	public void snapShot(ICamera.IRespondListener listener) {
		send("snapshot.cgi?", listener);
	}

	@Override
	public void startRecord(ICamera.IRespondListener listener) {
		send("record_start.cgi?", listener);
	}

	@Override
	public void stopRecord(ICamera.IRespondListener listener) {
		send("record_stop.cgi?", listener);
	}

	@Override
	public void setLanguage(int lang, ICamera.IRespondListener listener) {
		//not support
	}

	/** Fills getExtThres() from the device's thresholds ("type,upper,lower|..."). */
	@Override
	public void getExtThres(ICamera.IRespondListener listener) {
		send("get_thres.cgi?", new Answer() {
			@Override
			public void read(String result) {
				// e.g. "1,40,10|2,80,20" fills two values and sets count to 2; entries beyond the
				// array's length are skipped.
				String[] list = field(result, "thres").split("\\|");
				// count restarts at 0, so old entries past the new count stay in the array but are
				// not counted.
				_extThres.count = 0;
				for (String s : list) {
					if (s.isEmpty() || _extThres.count == _extThres.values.length)
						continue;
					String[] f = s.split(",");
					EVCommandDefs.ExtThresValue v = _extThres.values[_extThres.count++];
					v.item_type = Integer.parseInt(f[0]);
					v.alarm_upper = Integer.parseInt(f[1]);
					v.alarm_lower = Integer.parseInt(f[2]);
				}
			}
		}, listener);
	}

	/** Sends getExtThres() as it stands. */
	@Override
	public void setExtThres(ICamera.IRespondListener listener) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < _extThres.count; i++) {
			EVCommandDefs.ExtThresValue v = _extThres.values[i];
			// Writes the same "type,upper,lower|..." form getExtThres reads, for the first count
			// values only.
			s.append(i > 0 ? "|" : "").append(v.item_type).append(',').append(v.alarm_upper).append(',').append(v.alarm_lower);
		}
		// The whole list is encoded once, so its commas and bars go as %2C and %7C.
		send("set_thres.cgi?thres=" + encode(s.toString()) + "&", listener);
	}

	@Override
	public void playMusic(int index, ICamera.IRespondListener listener) {
		//not support
	}

	@Override
	public void stopMusic(int index, ICamera.IRespondListener listener) {
		//not support
	}

	@Override
	public void enablePairing(ICamera.IRespondListener listener) {
		send("enable_pairing.cgi?", listener);
	}
}
