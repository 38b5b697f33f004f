/*
 * Runs as a thread that reads the images in SIZES order, adding every byte read to a shared
 * counter. It stops at the end of the list, at the 3-second deadline, or on any error, whichever
 * comes first. getInstantDownloadRate can be polled from another thread while it runs, and the
 * final rate is set once, just before finished turns true.
 */
package speedtest.test;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the download rate from a test host: fetches the host's images random&lt;N&gt;x&lt;N&gt;.jpg
 * (N*N bytes each) of growing size from {@code baseUrl} until all are read or the time limit is
 * reached. Rates are in Mbps.
 */
public class HttpDownloadTest extends Thread {

    private static final int[] SIZES = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
    private static final long TIME_LIMIT_MS = 3000;

    private final String baseUrl;
    private volatile long downloadedBytes = 0;
    private volatile long startTime;
    private volatile boolean started = false;
    private volatile double finalDownloadRate = 0;
    private volatile boolean finished = false;

    public HttpDownloadTest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public double getInstantDownloadRate() {
        if (!started) {
            return 0;
        }
        return rate(downloadedBytes, System.nanoTime() - startTime);
    }

    public double getFinalDownloadRate() {
        return finalDownloadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        startTime = System.nanoTime();
        started = true;
        // The deadline uses wall-clock milliseconds while the rate uses nanoTime, so the loop
        // stops near the limit but the reported rate covers the real elapsed span.
        long deadline = System.currentTimeMillis() + TIME_LIMIT_MS;
        byte[] buffer = new byte[65536];
        try {
            for (int size : SIZES) {
                if (System.currentTimeMillis() >= deadline) {
                    break;
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "random" + size + "x" + size + ".jpg").openConnection();
                connection.setConnectTimeout((int) TIME_LIMIT_MS);
                // The read timeout is the time left, at least 1 ms, so a stalled read throws near
                // the deadline and the outer catch ends the whole test.
                connection.setReadTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                try (InputStream in = connection.getInputStream()) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        downloadedBytes += read;
                        if (System.currentTimeMillis() >= deadline) {
                            break;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            Log.e("HttpDownloadTest", "Download stopped: " + e);
        }
        // Bytes from an image cut off mid-read still count toward this rate.
        finalDownloadRate = rate(downloadedBytes, System.nanoTime() - startTime);
        finished = true;
    }

    /** Megabits per second from bytes and nanoseconds. */
    private static double rate(long bytes, long nanos) {
        // Bits over nanoseconds times 1000 gives Mbps: 1,000,000 bytes in 1 s is 8e6 * 1000 / 1e9
        // = 8 Mbps; zero elapsed time gives 0.
        return nanos > 0 ? bytes * 8 * 1000.0 / nanos : 0;
    }
}
