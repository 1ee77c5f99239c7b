// Stand-in for the doorbell device (kind bell): its button, and its own Wi-Fi AP (bell.ap.ssid) while it is on no
// Wi-Fi network yet. The lock commands are answered by PPPPDevice.doorBell.
package standin;

import android.content.Context;
import android.net.wifi.WifiManager;

public class Bell {
    /** The event a press of the button raises: a P2P session connected to the bell reports it as a ring. */
    public static final int RING = 0x0104;

    /** Presses the button of bell id, as a visitor at the door does. */
    public static void press(String id) {
        Devices.get(id).raise(RING, 0);
    }

    /**
     * Whether d answers a LAN search of the phone: not when switched off; a bell on no Wi-Fi network
     * (wifiSsid "") and a drone only while the phone is on its AP.
     */
    public static boolean answersSearch(Device d) {
        if (!d.online)
            return false;
        // the camera in AP mode: on its own AP only, until it is on a network
        if (d.id.equals(Devices.setting("ap.device")) && d.wifiSsid.isEmpty())
            return Devices.setting("ap.ssid").equals(phoneWifi());
        if (Drone.is(d))
            return Drone.of(d).dev.droneWifiName.equals(phoneWifi());
        if (!d.kind.equals("bell") || !d.wifiSsid.isEmpty())
            return true;
        return Devices.setting("bell.ap.ssid").equals(phoneWifi());
    }

    // the network the phone is on, where a search goes out
    private static String phoneWifi() {
        try {
            Context c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return ((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().replace("\"", "");
        } catch (Exception e) {
            return null;
        }
    }
}
