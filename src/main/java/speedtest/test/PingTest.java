package speedtest.test;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the round trip to a test host as the time a TCP connection to it takes to open,
 * {@code count} times a quarter second apart. The host may carry a port ("host:port"); without one
 * port 8080 is used. Times are in milliseconds; an average of 0 means no attempt succeeded.
 */
public class PingTest extends Thread {

    private static final int DEFAULT_PORT = 8080;
    private static final int INTERVAL_MS = 250;
    private static final int TIMEOUT_MS = 1000;

    private final String host;
    private final int port;
    private final int count;
    private volatile double instantRtt = 0;
    private volatile double avgRtt = 0;
    private volatile boolean finished = false;

    public PingTest(String host, int count) {
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            this.host = host.substring(0, colon);
            this.port = Integer.parseInt(host.substring(colon + 1));
        } else {
            this.host = host;
            this.port = DEFAULT_PORT;
        }
        this.count = count;
    }

    public double getAvgRtt() {
        return avgRtt;
    }

    public double getInstantRtt() {
        return instantRtt;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        double total = 0;
        int answered = 0;
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                instantRtt = (System.nanoTime() - start) / 1e6;
                total += instantRtt;
                answered++;
            } catch (Exception e) {
                Log.e("PingTest", host + ":" + port + " not reached: " + e);
            }
            if (i < count - 1) {
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (answered > 0) {
            avgRtt = total / answered;
        }
        finished = true;
    }
}
