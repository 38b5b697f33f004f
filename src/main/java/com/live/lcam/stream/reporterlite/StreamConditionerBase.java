package com.live.lcam.stream.reporterlite;

import android.os.Handler;
import android.os.Looper;

import com.wmspanel.libstream.Streamer;

import java.util.HashSet;
import java.util.Set;

/**
 * Adapts the video bit rate to the link while streaming. Every CHECK_INTERVAL ms it sums the audio and
 * video packets lost on its connections and lets the mode decide on the new bit rate from whether any
 * were lost since the previous check. Bit rates move in STEPS equal steps of the full rate, never
 * below one step.
 */
public abstract class StreamConditionerBase {

    protected static final long CHECK_INTERVAL = 2000;
    protected static final int STEPS = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<Integer> mConnectionIds = new HashSet<>();
    private Streamer mStreamer;
    private long mLostPackets;
    protected int mFullBitRate;
    protected int mBitRate;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            long lost = lostPackets();
            boolean lossSeen = lost > mLostPackets;
            mLostPackets = lost;
            check(lossSeen);
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    /** The first bit rate once streaming starts. */
    protected abstract int initialBitRate();

    /** Called on every check. */
    protected abstract void check(boolean lossSeen);

    public void start(Streamer streamer, int bitRate, Set<Integer> connectionIds) {
        stop();
        mStreamer = streamer;
        mFullBitRate = bitRate;
        mConnectionIds.addAll(connectionIds);
        mLostPackets = lostPackets();
        mBitRate = 0;
        setBitRate(initialBitRate());
        mHandler.postDelayed(mCheck, CHECK_INTERVAL);
    }

    public void stop() {
        mHandler.removeCallbacks(mCheck);
        mConnectionIds.clear();
        mStreamer = null;
    }

    public void addConnection(int connectionId) {
        mConnectionIds.add(connectionId);
    }

    public void removeConnection(int connectionId) {
        mConnectionIds.remove(connectionId);
    }

    private long lostPackets() {
        long lost = 0;
        if (mStreamer != null) {
            for (int id : mConnectionIds) {
                lost += mStreamer.getAudioPacketsLost(id) + mStreamer.getVideoPacketsLost(id);
            }
        }
        return lost;
    }

    protected int step() {
        return mFullBitRate / STEPS;
    }

    protected void stepDown() {
        setBitRate(Math.max(step(), mBitRate - step()));
    }

    protected void stepUp() {
        setBitRate(Math.min(mFullBitRate, mBitRate + step()));
    }

    private void setBitRate(int bitRate) {
        if (bitRate != mBitRate && mStreamer != null) {
            mBitRate = bitRate;
            mStreamer.changeBitRate(bitRate);
        }
    }
}
