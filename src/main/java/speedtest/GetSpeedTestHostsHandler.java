/*
 * Runs as a thread that fetches two XML documents over HTTP and walks them with a pull parser.
 * From the configuration it takes only the first client element's lat and lon. In the host list,
 * each server element adds one entry to both maps under the same index. Callers start the thread
 * and poll isFinished, which turns true after success and after any failure; a failed load leaves
 * the coordinates at 0.0 and the maps partly or wholly empty.
 */
package speedtest;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the speed-test configuration (the client's own latitude and longitude) and the list of
 * test hosts. The hosts are numbered from 1 in the list's order: getMapKey() gives each one's
 * upload URL, getMapValue() its [lat, lon, name, country, cc, sponsor, id, host].
 */
public class GetSpeedTestHostsHandler extends Thread {

    /**
     * Where the configuration and the host list are read from; must end with "/". The system
     * property "speedtest.baseUrl" (README) points it at another server.
     */
    static final String BASE_URL = "https://api.example/speedtest/";

    /**
     * This order is the order of each host's value list, so index 2 holds the name and index 7 the
     * host.
     */
    private static final String[] SERVER_ATTRIBUTES =
            {"lat", "lon", "name", "country", "cc", "sponsor", "id", "host"};

    private final HashMap<Integer, String> mapKey = new HashMap<>();
    private final HashMap<Integer, List<String>> mapValue = new HashMap<>();
    private double selfLat = 0.0;
    private double selfLon = 0.0;
    /**
     * Set last in run; since it is volatile, a caller that reads true also sees the maps and
     * coordinates written before it.
     */
    private volatile boolean finished = false;

    public HashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    public HashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        String baseUrl = System.getProperty("speedtest.baseUrl", BASE_URL);
        try {
            // A missing or non-numeric lat or lon throws and skips the host list too, because both
            // loads share one try.
            XmlPullParser config = open(baseUrl + "speedtest-config.php");
            while (config.next() != XmlPullParser.END_DOCUMENT) {
                if (config.getEventType() == XmlPullParser.START_TAG && "client".equals(config.getName())) {
                    selfLat = Double.parseDouble(config.getAttributeValue(null, "lat"));
                    selfLon = Double.parseDouble(config.getAttributeValue(null, "lon"));
                    break;
                }
            }

            XmlPullParser servers = open(baseUrl + "speedtest-servers.php");
            // Indices start at 1 and rise only for server elements, so the third server element
            // gets key 3 in both maps.
            int index = 1;
            while (servers.next() != XmlPullParser.END_DOCUMENT) {
                if (servers.getEventType() == XmlPullParser.START_TAG && "server".equals(servers.getName())) {
                    List<String> values = new ArrayList<>();
                    for (String attribute : SERVER_ATTRIBUTES) {
                        // An attribute the element lacks is stored as null, which keeps every list
                        // at eight entries.
                        values.add(servers.getAttributeValue(null, attribute));
                    }
                    mapKey.put(index, servers.getAttributeValue(null, "url"));
                    mapValue.put(index, values);
                    index++;
                }
            }
        } catch (Exception e) {
            Log.e("SpeedTestHosts", "Host list not loaded: " + e);
        }
        finished = true;
    }

    private XmlPullParser open(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // The whole body is buffered before parsing so the connection can be closed first; the
        // timeouts bound each fetch to 5 s to connect and 10 s per read.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        } finally {
            connection.disconnect();
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body.toString("UTF-8")));
        return parser;
    }
}
