// Stand-in for a camera device, PPPP side: how a PPPP camera, bell or drone answers what NativeCaller sends
// (login, picture controls, CGI commands, doorbell lock commands), from the Device's state.
package standin;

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
    /** Set by enable_pairing.cgi (the pairing button of the lock settings). */
    public boolean pairing = false;
    private long _recordStart;

    private PPPPDevice(Device d) {
        dev = d;
    }

    /** resolution (1 = 320x240), brightness, contrast, hue, saturation, flip (bit 0: rotated). */
    public synchronized int[] params() {
        return new int[] { 1, dev.brightness, dev.contrast, 128, 128, dev.rotation };
    }

    public synchronized void control(int param, int value) {
        controls.put(param, value);
        if (param == 1)
            dev.brightness = value;
        else if (param == 2)
            dev.contrast = value;
        else if (param == 5)
            dev.rotation = value;
        else if (param == 605)
            dev.dateCode = value;
    }

    /** A CGI command ("name.cgi?key=value&"); the answer is the device state as "key=value;" pairs. */
    public synchronized String cgi(String cgi) {
        int q = cgi.indexOf('?');
        String name = q < 0 ? cgi : cgi.substring(0, q);
        Map<String, String> arg = new HashMap<String, String>();
        for (String kv : cgi.substring(q + 1).split("&"))
            if (kv.indexOf('=') > 0)
                arg.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        if (name.equals("enable_pairing.cgi"))
            pairing = true;
        else if (name.equals("decoder_control.cgi")) {
            // onestep: the camera moves one step, then stops by itself
            dev.lastPtz = Integer.parseInt(arg.get("command"));
            dev.ptzStops++;
        }
        else if (name.equals("set_wifi_ap.cgi"))
            dev.droneWifiName = arg.get("wifiname");
        else if (name.equals("set_datetime.cgi")) {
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
                + ";wifiname=" + ap + ";defaultname=" + Devices.setting("drone.ap.ssid") + ";showdate=" + dev.dateCode + ";" + drone;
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
