// Stand-in for a camera device, PPPP side: how a PPPP camera, bell or drone answers what NativeCaller sends
// (login, picture controls, CGI commands, doorbell lock commands), from the Device's state.
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PPPPDevice {
    private static final Map<Device, PPPPDevice> _all = new WeakHashMap<Device, PPPPDevice>();

    public static synchronized PPPPDevice of(Device d) {
        PPPPDevice p = _all.get(d);
        if (p == null)
            _all.put(d, p = new PPPPDevice(d));
        return p;
    }

    /** TUTK devices (20-character ids) don't speak PPPP. */
    public static boolean speaksPPPP(Device d) {
        return d != null && d.id.length() != 20;
    }

    /**
     * PPPP status of a login: 2 online, 5 unknown id, 6 device offline, 8 wrong user/password.
     * A bell takes the phone's own user name (Pub.getCameraUser): only its password is checked.
     */
    public static int login(String id, String user, String pwd) {
        Device d = Devices.get(id);
        if (!speaksPPPP(d))
            return 5;
        if (!d.online)
            return 6;
        boolean ok = d.kind.equals("bell") ? d.password.equals(pwd) : d.checkLogin(user, pwd);
        return ok ? 2 : 8;
    }

    public final Device dev;
    public final VideoSource video = new VideoSource();
    /** Every PPPPCameraControl value by code (6 framerate, 13 bitrate, 101 call answered, ...). */
    public final Map<Integer, Integer> controls = new HashMap<Integer, Integer>();
    /** Talk audio the device has heard, bytes. */
    public int talkBytes = 0;
    private long _recordStart;

    private PPPPDevice(Device d) {
        dev = d;
    }

    /** resolution, brightness, contrast, hue, saturation, flip (bit 0: rotated). */
    public synchronized int[] params() {
        return new int[] { dev.resolution, dev.brightness, dev.contrast, dev.hue, dev.saturation, dev.rotation };
    }

    public synchronized void control(int param, int value) {
        controls.put(param, value);
        if (param == 0)
            dev.resolution = value;
        else if (param == 1)
            dev.brightness = value;
        else if (param == 2)
            dev.contrast = value;
        else if (param == 5)
            dev.rotation = value;
        else if (param == 605)
            dev.dateCode = value;
    }

    /**
     * A CGI command ("name.cgi?key=value&", values URL-encoded); the answer is the device state as "key=value;"
     * pairs (values URL-encoded), the command's own values, and its result: 0 done, 1 refused.
     */
    public synchronized String cgi(String cgi) {
        int q = cgi.indexOf('?');
        String name = q < 0 ? cgi : cgi.substring(0, q);
        Map<String, String> arg = new HashMap<String, String>();
        for (String kv : cgi.substring(q + 1).split("&"))
            if (kv.indexOf('=') > 0)
                arg.put(kv.substring(0, kv.indexOf('=')), decode(kv.substring(kv.indexOf('=') + 1)));
        StringBuilder own = new StringBuilder();
        int result = settings(name, arg, own);
        if (name.equals("decoder_control.cgi")) {
            // onestep: the camera moves one step, then stops by itself
            dev.lastPtz = Integer.parseInt(arg.get("command"));
            dev.ptzStops++;
        }
        else if (name.equals("set_wifi_ap.cgi"))
            dev.droneWifiName = arg.get("wifiname");
        else if (name.equals("set_datetime.cgi")) {
            // now 0: the zone alone; tz in seconds
            if (!arg.get("now").equals("0"))
                dev.setNow(Long.parseLong(arg.get("now")));
            dev.timezone = Integer.parseInt(arg.get("tz")) / 60;
        } else if (name.equals("record_start.cgi") && !dev.recording && dev.sdState == 1) {
            dev.recording = true;
            _recordStart = dev.now();
        } else if (name.equals("record_stop.cgi") && dev.recording) {
            dev.recording = false;
            // about 64 KB a second goes to the card
            int bytes = (int) (dev.now() - _recordStart + 1) * 65536;
            dev.records.add(new Device.Record(dev.fileName(_recordStart), _recordStart, bytes));
            dev.sdFree -= bytes;
        }
        String drone = Drone.is(dev) ? Drone.of(dev).cgi(name, arg) : "";
        String ap = dev.droneWifiName.isEmpty() ? Devices.setting("drone.ap.ssid") : dev.droneWifiName;
        return "sd_status=" + dev.sdState + ";sd_total=" + (dev.sdSize >> 20) + ";sd_free=" + (dev.sdFree >> 20)
                + ";recording=" + (dev.recording ? 1 : 0) + ";record_time=" + (dev.recording ? dev.now() - _recordStart : 0)
                + ";wifiname=" + encode(ap) + ";defaultname=" + encode(Devices.setting("drone.ap.ssid")) + ";showdate="
                + dev.dateCode + ";" + drone + own + "result=" + result + ";";
    }

    /** The settings pages' commands: own gets the values a query answers with; the result, 0 done or 1 refused. */
    private int settings(String name, Map<String, String> arg, StringBuilder own) {
        Device d = dev;
        if (name.equals("get_wifi.cgi"))
            put(own, "ssid", d.wifiSsid, "authtype", d.wifiEnc);
        else if (name.equals("wifi_scan.cgi")) {
            StringBuilder aps = new StringBuilder();
            for (Device.Ap ap : d.scan)
                aps.append(encode(ap.ssid)).append(',').append(ap.enc).append(',').append(ap.signal).append('|');
            put(own, "aps", aps);
        } else if (name.equals("set_wifi.cgi")) {
            d.wifiSsid = arg.get("ssid");
            d.wifiKey = arg.get("key");
            d.wifiEnc = Integer.parseInt(arg.get("authtype"));
        } else if (name.equals("set_users.cgi")) {
            // a wrong old password is refused
            if (!d.password.equals(arg.get("oldpwd")))
                return 1;
            d.password = arg.get("pwd");
        } else if (name.equals("get_alarm.cgi"))
            put(own, "motion_armed", d.alarmEnable, "motion_sensitivity", d.alarmSensitivity, "mail", d.alarmMail,
                    "record", d.alarmRecord);
        else if (name.equals("set_alarm.cgi")) {
            d.alarmEnable = Integer.parseInt(arg.get("motion_armed"));
            d.alarmSensitivity = Integer.parseInt(arg.get("motion_sensitivity"));
            d.alarmMail = Integer.parseInt(arg.get("mail"));
            d.alarmRecord = Integer.parseInt(arg.get("record"));
        } else if (name.equals("get_datetime.cgi"))
            put(own, "now", d.now(), "tz", d.timezone * 60);
        else if (name.equals("get_mail.cgi"))
            put(own, "svr", d.mailServer, "port", d.mailPort, "ssl", d.mailSsl, "pwd", d.mailPwd, "sender", d.mailFrom,
                    "receiver1", d.mailTo[0], "receiver2", d.mailTo[1], "receiver3", d.mailTo[2]);
        else if (name.equals("set_mail.cgi")) {
            d.mailServer = arg.get("svr");
            d.mailPort = Integer.parseInt(arg.get("port"));
            d.mailSsl = Integer.parseInt(arg.get("ssl"));
            d.mailPwd = arg.get("pwd");
            d.mailFrom = arg.get("sender");
            d.mailTo = new String[] {arg.get("receiver1"), arg.get("receiver2"), arg.get("receiver3")};
        } else if (name.equals("get_record.cgi"))
            put(own, "record_enable", d.recordEnable, "record_timer", d.recordPackTime);
        else if (name.equals("set_record.cgi")) {
            d.recordEnable = Integer.parseInt(arg.get("record_enable"));
            d.recordPackTime = Integer.parseInt(arg.get("record_timer"));
        } else if (name.equals("format_sd.cgi")) {
            // no card, no format
            if (d.sdState == 0)
                return 1;
            d.records.clear();
            d.sdFree = d.sdSize;
        } else if (name.equals("get_thres.cgi")) {
            StringBuilder t = new StringBuilder();
            for (int[] v : d.thres)
                t.append(v[0]).append(',').append(v[1]).append(',').append(v[2]).append('|');
            put(own, "thres", t);
        } else if (name.equals("set_thres.cgi")) {
            String[] list = arg.get("thres").split("\\|");
            int[][] t = new int[list.length][];
            for (int i = 0; i < list.length; i++) {
                String[] f = list[i].split(",");
                t[i] = new int[] {Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])};
            }
            d.thres = t;
        } else if (name.equals("get_record_file.cgi")) {
            StringBuilder list = new StringBuilder();
            for (Device.Record rec : d.records)
                if (rec.time >= Long.parseLong(arg.get("begin")) && rec.time <= Long.parseLong(arg.get("end")))
                    list.append(rec.time).append('|');
            put(own, "records", list);
        } else if (name.equals("record_play.cgi")) {
            // the stream shows the record from its start to record_play_stop.cgi; an unknown record is refused
            for (Device.Record rec : d.records)
                if (rec.time == Long.parseLong(arg.get("time"))) {
                    d.playing = rec.fileName;
                    d.playback = true;
                    return 0;
                }
            return 1;
        } else if (name.equals("record_play_stop.cgi")) {
            d.playing = null;
            d.playback = false;
        }
        return 0;
    }

    // key, value, key, value...: "key=value;" each, the value URL-encoded
    private static void put(StringBuilder own, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            own.append(kv[i]).append('=').append(encode(String.valueOf(kv[i + 1]))).append(';');
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A doorbell lock command, little-endian: 0 command, 4 length, 8 payload (LockBean: 8 cmd, 12 old password,
     * 26 new password, 40 open time). 0x10000326 asks for the settings; 806 sets them (return code 0, or 2 when
     * the old password is wrong). The answer: command, return code, then the settings with the open time at 40.
     */
    public synchronized byte[] doorBell(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int cmd = in.getInt(0), ret = 0;
        if (cmd == 806) {
            String oldPwd = new String(data, 12, 14).trim(), newPwd = new String(data, 26, 14).trim();
            if (!newPwd.isEmpty() && !oldPwd.equals(dev.lockPassword))
                ret = 2;
            else {
                if (!newPwd.isEmpty())
                    dev.lockPassword = newPwd;
                dev.lockOpenTime = in.getInt(40);
            }
        }
        ByteBuffer out = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(0, cmd).putInt(4, ret).putInt(40, dev.lockOpenTime);
        return out.array();
    }
}
