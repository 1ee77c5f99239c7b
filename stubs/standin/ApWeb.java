// Stand-in for the web page of a camera in AP mode: a loopback HTTP listener (port: search.port; the LAN
// search answers with the port it listens on) that takes setwifiattr.cgi and puts the camera in AP mode
// (ap.device) on the network it names.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

public class ApWeb implements Runnable {
    private static ServerSocket _server;

    /** Starts the listener once; returns its port (any free one when search.port is taken, e.g. by another run). */
    public static synchronized int start() {
        if (_server == null) {
            try {
                InetAddress address = InetAddress.getByName(Devices.setting("search.address"));
                try {
                    _server = new ServerSocket(Integer.parseInt(Devices.setting("search.port")), 4, address);
                } catch (java.net.BindException e) {
                    _server = new ServerSocket(0, 4, address);
                }
                Thread t = new Thread(new ApWeb(), "standin-apweb");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return _server.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket s = _server.accept();
                // GET /cgi-bin/setwifiattr.cgi?cmd=setwifiattr&-wktype=3&...&-ssid=X&-key=Y& HTTP/1.1
                String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
                String[] req = line == null ? new String[0] : line.split(" ");
                Device d = Devices.get(Devices.setting("ap.device"));
                boolean ok = req.length > 1 && req[1].startsWith("/cgi-bin/setwifiattr.cgi?") && d != null;
                if (ok) {
                    for (String p : req[1].substring(req[1].indexOf('?') + 1).split("&")) {
                        int eq = p.indexOf('=');
                        String key = eq < 0 ? p : p.substring(0, eq);
                        String value = eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8");
                        if (key.equals("-ssid"))
                            d.wifiSsid = value;
                        else if (key.equals("-key"))
                            d.wifiKey = value;
                        else if (key.equals("-wktype"))
                            d.wifiEnc = Integer.parseInt(value);
                    }
                }
                OutputStream out = s.getOutputStream();
                out.write((ok ? "HTTP/1.0 200 OK\r\n\r\nvar result=\"ok\";\r\n" : "HTTP/1.0 404 Not Found\r\n\r\n")
                        .getBytes("UTF-8"));
                out.close();
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
