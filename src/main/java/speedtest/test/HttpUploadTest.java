/*
 * Runs as a thread that POSTs bodies of 64 KiB, doubling up to 8 MiB, one connection each, built
 * from one random 16 KiB chunk written repeatedly. sentBytes rises as chunks are written and feeds
 * the instant rate polled from other threads. The host's size answers add to a local confirmed
 * total, and the time of the last one sets the window of the final rate. Any error, bad answer or
 * deadline hit ends the loop, after which the final rate is set before finished turns true.
 */
package speedtest.test;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Measures the upload rate to a test host: POSTs bodies of growing size to {@code uploadUrl}, which
 * answers "size=&lt;bytes received&gt;", until all are sent or the time limit is reached. The
 * instant rate counts the bytes sent so far; the final rate the bytes the host confirmed within the
 * time limit, over the time until its last answer. Rates are in Mbps.
 */
public class HttpUploadTest extends Thread {

    private static final int FIRST_BODY = 64 * 1024;
    private static final int LAST_BODY = 8 * 1024 * 1024;
    private static final int CHUNK = 16 * 1024;
    private static final long TIME_LIMIT_MS = 3000;

    private final String uploadUrl;
    private volatile long sentBytes = 0;
    private volatile long startTime;
    private volatile boolean started = false;
    private volatile double finalUploadRate = 0;
    private volatile boolean finished = false;

    public HttpUploadTest(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public double getInstantUploadRate() {
        if (!started) {
            return 0;
        }
        return rate(sentBytes, System.nanoTime() - startTime);
    }

    public double getFinalUploadRate() {
        return finalUploadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        byte[] chunk = new byte[CHUNK];
        new Random().nextBytes(chunk);
        startTime = System.nanoTime();
        started = true;
        long deadline = System.currentTimeMillis() + TIME_LIMIT_MS;
        long confirmedBytes = 0;
        long lastAnswer = startTime;
        try {
            // Doubling from 64 KiB to 8 MiB allows at most eight bodies: 64, 128, 256, 512, 1024,
            // 2048, 4096 and 8192 KiB.
            for (int size = FIRST_BODY; size <= LAST_BODY && System.currentTimeMillis() < deadline; size *= 2) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                connection.setConnectTimeout((int) TIME_LIMIT_MS);
                connection.setReadTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // Fixed-length mode streams the body as it is written instead of buffering it
                // whole, so the counter follows the writes.
                connection.setFixedLengthStreamingMode(size);
                try {
                    boolean complete = true;
                    try (OutputStream out = connection.getOutputStream()) {
                        for (int written = 0; written < size; written += CHUNK) {
                            if (System.currentTimeMillis() >= deadline) {
                                complete = false;
                                break;
                            }
                            // Every body size is a multiple of CHUNK, so length is a full chunk
                            // each time; min only matters for a size that is not.
                            int length = Math.min(CHUNK, size - written);
                            out.write(chunk, 0, length);
                            sentBytes += length;
                        }
                    }
                    // A body cut off by the deadline has no answer read, so its bytes count toward
                    // the instant rate but never toward the confirmed total.
                    if (!complete) {
                        break;
                    }
                    // An answer that comes after the time limit is not counted.
                    connection.setReadTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                    String answer = read(connection.getInputStream());
                    if (!answer.startsWith("size=")) {
                        Log.e("HttpUploadTest", "Unexpected answer: " + answer);
                        break;
                    }
                    // A non-numeric count throws NumberFormatException, and the outer catch then
                    // ends the test with the totals reached so far.
                    confirmedBytes += Long.parseLong(answer.substring(5).trim());
                    lastAnswer = System.nanoTime();
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            Log.e("HttpUploadTest", "Upload stopped: " + e);
        }
        // With no answer, lastAnswer still equals startTime and the rate is 0; if 196608 bytes (64
        // KiB plus 128 KiB) are confirmed at 0.5 s, the rate is 196608 * 8 * 1000 / 5e8 ≈ 3.15
        // Mbps.
        finalUploadRate = rate(confirmedBytes, lastAnswer - startTime);
        finished = true;
    }

    /**
     * Reads the answer body to its end, closes the stream and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        }
        return body.toString("UTF-8");
    }

    /** Megabits per second from bytes and nanoseconds. */
    private static double rate(long bytes, long nanos) {
        return nanos > 0 ? bytes * 8 * 1000.0 / nanos : 0;
    }
}
