// Stand-in for the camera devices: the devices the in-process stand-in camera knows, from devices.properties.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Devices {
    private static Properties _props;
    private static Map<String, Device> _devices;

    private static synchronized void load() {
        if (_devices != null)
            return;
        _props = new Properties();
        _devices = new LinkedHashMap<String, Device>();
        try {
            InputStream in = Devices.class.getResourceAsStream("/standin/devices.properties");
            // Properties keeps no order: read the ids in file order from the lines.
            java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                int eq = line.indexOf('=');
                String key = line.substring(0, eq).trim(), val = line.substring(eq + 1).trim();
                _props.setProperty(key, val);
                String[] f = val.split(",", -1);
                if (f.length == 4)
                    _devices.put(key, new Device(key, f[0], f[1], f[2], f[3]));
            }
            r.close();
            // older models that set the time zone and time by separate messages
            for (String id : _props.getProperty("timezone.only", "").split(","))
                if (_devices.containsKey(id.trim()))
                    _devices.get(id.trim()).dateTimeConfig = false;
            // the camera in AP mode: on no network until its web page (ApWeb) puts it on one
            if (_devices.containsKey(_props.getProperty("ap.device", "")))
                _devices.get(_props.getProperty("ap.device")).wifiSsid = "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The device with this id, null for an unknown id. */
    public static Device get(String id) {
        load();
        return id == null ? null : _devices.get(id);
    }

    public static List<Device> all() {
        load();
        return new ArrayList<Device>(_devices.values());
    }

    /** A plain setting of devices.properties (e.g. search.address). */
    public static String setting(String key) {
        load();
        return _props.getProperty(key);
    }

    /** Forgets all state: devices are loaded afresh from the file (for tests). */
    public static synchronized void reset() {
        _devices = null;
    }
}
