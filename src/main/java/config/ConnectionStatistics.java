package config;

import android.graphics.Color;

import com.wmspanel.libstream.Streamer;

/**
 * One connection's figures for the live screen's statistics tick: the previous tick's time and byte
 * count, the bit rate, the time since it connected, the loss counters seen last and the text colour.
 */
public class ConnectionStatistics {
    public long startTime;
    public long prevTime;
    public long prevBytes;
    public long bps;
    public long duration;
    public long audioPacketsLost;
    public long videoPacketsLost;
    public int color = Color.WHITE;

    /** Starts counting from the streamer's current figures for the connection. */
    public void init(Streamer streamer, int connectionId) {
        startTime = System.currentTimeMillis();
        prevTime = startTime;
        prevBytes = streamer.getBytesSent(connectionId);
        audioPacketsLost = streamer.getAudioPacketsLost(connectionId);
        videoPacketsLost = streamer.getVideoPacketsLost(connectionId);
        bps = 0;
        duration = 0;
    }
}
