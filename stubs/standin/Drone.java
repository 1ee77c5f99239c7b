// Stand-in for the drone device (kind drone): its Wi-Fi AP, the pictures and recordings on its card and the
// events that list them. Its picture settings (PPPPCameraControl) it applies without answering.
package standin;

import android.net.wifi.ScanResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public class Drone {
    /** An event on the card: a picture, and a recording (index into Device.records) when record >= 0. */
    public static class Item {
        public int index, type, time, end, record;
        public byte[] picture;
    }

    private static final Map<Device, Drone> _all = new WeakHashMap<Device, Drone>();

    public static boolean is(Device d) {
        return d.kind.equals("drone");
    }

    public static synchronized Drone of(Device d) {
        Drone p = _all.get(d);
        if (p == null)
            _all.put(d, p = new Drone(d));
        return p;
    }

    /** The Wi-Fi networks the phone sees: each drone's open AP, named by its Wi-Fi name. */
    public static List<ScanResult> scan() {
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (Device d : Devices.all())
            if (is(d)) {
                ScanResult r = new ScanResult();
                r.SSID = of(d).dev.droneWifiName;
                r.capabilities = "[ESS]";
                r.level = -40;
                list.add(r);
            }
        return list;
    }

    public final Device dev;
    public final List<Item> events = new ArrayList<Item>();
    private int _next = 0, _records = 0;

    private Drone(Device d) {
        dev = d;
        dev.brightness = dev.contrast = 50;
        if (dev.droneWifiName.isEmpty())
            dev.droneWifiName = Devices.setting("drone.ap.ssid");
        add(0, -1, dev.now() - 7200, dev.now() - 7200);
        newRecords();
    }

    private void add(int type, int record, long time, long end) {
        Item e = new Item();
        e.index = _next++;
        e.type = type;
        e.record = record;
        e.time = (int) time;
        e.end = (int) end;
        e.picture = jpeg(e.index);
        events.add(e);
    }

    // an event (type 0x0201) for each recording made since the last look; about 64 KB a second
    private void newRecords() {
        for (; _records < dev.records.size(); _records++) {
            Device.Record r = dev.records.get(_records);
            add(0x0201, _records, r.time, r.time + r.bytes / 65536);
        }
    }

    /**
     * A drone command: snapshot.cgi keeps a picture (type 0) on the card, del_events.cgi?index=1,2& deletes
     * events, get_events.cgi lists them. The answer is added to the device state: "events=index,type,time,
     * end,record|...;" for get_events.cgi, else nothing.
     */
    public synchronized String cgi(String name, Map<String, String> arg) {
        newRecords();
        if (name.equals("snapshot.cgi") && dev.sdState == 1)
            add(0, -1, dev.now(), dev.now());
        else if (name.equals("del_events.cgi")) {
            List<String> del = Arrays.asList(arg.get("index").split(","));
            for (Iterator<Item> i = events.iterator(); i.hasNext();)
                if (del.contains(String.valueOf(i.next().index)))
                    i.remove();
        }
        if (!name.equals("get_events.cgi"))
            return "";
        StringBuilder s = new StringBuilder("events=");
        for (Item e : events)
            s.append(e.index).append(',').append(e.type).append(',').append(e.time).append(',').append(e.end)
                    .append(',').append(e.record).append('|');
        return s.append(';').toString();
    }

    /** A file of the card: "event_<index>.jpg" an event's picture, "record_<index>" a recording; empty when missing. */
    public synchronized byte[] file(String name) {
        for (Item e : events)
            if (name.equals("event_" + e.index + ".jpg"))
                return e.picture;
        if (name.startsWith("record_")) {
            int i = Integer.parseInt(name.substring(7));
            if (i < dev.records.size()) {
                // the recording: its name, then its bytes
                Device.Record r = dev.records.get(i);
                byte[] b = new byte[r.bytes];
                for (int k = 0; k < b.length; k++)
                    b[k] = (byte) k;
                System.arraycopy(r.fileName.getBytes(), 0, b, 0, r.fileName.length());
                return b;
            }
        }
        return new byte[0];
    }

    // a picture as the drone's camera takes it: a gradient with a bar that moves with n
    private static byte[] jpeg(int n) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++)
                img.setRGB(x, y, Math.abs(x - n * 20 % 160) < 10 ? 0xFFFFFF : y * 2 << 8 | x);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
