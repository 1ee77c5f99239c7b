// Stand-in for a camera device: one device's state, kept while the process runs (a value set is the value read back).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device {
    /** A recording on the SD card. time: UTC seconds of its start. */
    public static class Record {
        public String fileName;
        public long time;
        public int bytes;
        /** Its length: a playback sends frames for this long. */
        public int seconds = 10;
        public Record(String fileName, long time, int bytes) {
            this.fileName = fileName;
            this.time = time;
            this.bytes = bytes;
        }

        /** len bytes of the file from offset: a pattern of its start time (the stand-in keeps no video in it). */
        public byte[] read(int offset, int len) {
            byte[] b = new byte[len];
            for (int i = 0; i < len; i++)
                b[i] = (byte) ((offset + i) * 31 + time);
            return b;
        }
    }

    /** An event the device raised. time: UTC seconds. */
    public static class Event {
        public int type;
        public long time;
        public int value;
        public Event(int type, long time, int value) {
            this.type = type;
            this.time = time;
            this.value = value;
        }
    }

    /** A Wi-Fi network the device sees. enc: 0 none, 1 wep, 2 wpa-psk, 3 wpa2-psk. */
    public static class Ap {
        public String ssid;
        public int enc;
        public int signal;
        public Ap(String ssid, int enc, int signal) {
            this.ssid = ssid;
            this.enc = enc;
            this.signal = signal;
        }
    }

    /** A session that wants the device's events (an SDK connection). */
    public interface Listener {
        void onEvent(Device device, Event event);
    }

    public final String id, name, kind;
    public String user, password;
    // false: the device is switched off (sessions report it offline)
    public boolean online = true;
    // false: the device can't be reached (a TUTK session stays connecting, with no answer)
    public boolean reachable = true;
    public final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    // Wi-Fi
    public String wifiSsid = "HomeNet", wifiKey = "homepass";
    public int wifiEnc = 3;
    public List<Ap> scan = new ArrayList<Ap>();

    // date/time: device clock = system clock + timeOffset seconds; timezone in minutes east of UTC;
    // dateTimeConfig false: an older model that only has the separate time zone and time messages
    public boolean dateTimeConfig = true;
    public long timeOffset = 0;
    public int timezone = 480;

    // mail
    public String mailServer = "smtp.example.com", mailUser = "", mailPwd = "", mailFrom = "cam@example.com";
    public String[] mailTo = {"", "", ""};
    public int mailPort = 25, mailSsl = 0;

    // motion alarm: sensitivity 0..4 (lower is more sensitive)
    public int alarmEnable = 0, alarmSensitivity = 2, alarmMail = 0, alarmRecord = 0;
    public List<Event> events = new ArrayList<Event>();

    // SD card (bytes) and record schedule; packTime: minutes per file
    public int sdState = 1;
    public long sdSize = 8L << 30, sdFree = 6L << 30;
    public int recordEnable = 1, recordPackTime = 5;
    public List<Record> records = new ArrayList<Record>();
    public boolean recording = false;

    // thresholds: {item type (1001 humidity, 1002 temperature), upper, lower}, in tenths
    public int[][] thres = {{1001, 800, 300}, {1002, 350, 100}};

    // doorbell lock
    public int lockOpenTime = 5;
    public String lockPassword = "123456";

    // picture settings (resolution: 0 main stream, 1 sub stream); droneWifiName: SSID of the drone's AP
    public int resolution = 0, brightness = 128, contrast = 128, hue = 128, saturation = 128, rotation = 0, dateCode = 1;
    public String droneWifiName = "";

    // what was last done to it
    public int lastPtz = -1, ptzStops = 0;
    // sound the app listens to and talks into; stream quality asked for (TUTK: 1 best .. 5)
    public boolean listening = false, speaking = false;
    public int quality = 0;
    public String playing = null;
    // from a record's playback start to its stop the device streams the record, not live video
    public boolean playback = false;

    public Device(String id, String user, String password, String name, String kind) {
        this.id = id;
        this.user = user;
        this.password = password;
        this.name = name;
        this.kind = kind;
        scan.add(new Ap("HomeNet", 3, 80));
        scan.add(new Ap("Neighbour", 2, 45));
        scan.add(new Ap("Cafe", 0, 20));
        long now = System.currentTimeMillis() / 1000;
        for (int i = 3; i >= 1; i--) {
            long t = now - i * 3600;
            records.add(new Record(fileName(t), t, 1 << 20));
        }
    }

    public boolean checkLogin(String user, String pwd) {
        return this.user.equals(user) && this.password.equals(pwd == null ? "" : pwd);
    }

    /** Device clock, UTC seconds. */
    public long now() {
        return System.currentTimeMillis() / 1000 + timeOffset;
    }

    public void setNow(long utc) {
        timeOffset = utc - System.currentTimeMillis() / 1000;
    }

    /** Raises an alarm: keeps an event at the device time. */
    public synchronized Event raise(int type, int value) {
        return raise(type, now(), value);
    }

    public synchronized Event raise(int type, long time, int value) {
        Event e = new Event(type, time, value);
        events.add(e);
        for (Listener l : listeners)
            l.onEvent(this, e);
        return e;
    }

    /** Records a clip of the given seconds onto the SD card and reports it as event 0x0201 (value: its end). */
    public synchronized Event recordClip(int seconds) {
        long t = now();
        Record rec = new Record(fileName(t), t, seconds * 100000);
        rec.seconds = seconds;
        records.add(rec);
        return raise(0x0201, t, (int) t + seconds);
    }

    /** Record file name from its UTC start: yyyyMMddHHmmss in the device's zone. */
    public String fileName(long utc) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date((utc + timezone * 60L) * 1000));
    }
}
