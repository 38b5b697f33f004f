/*
 * Keeps at most one MediaPlayer. playRingtone prepares the default ringtone on the ring stream and
 * loops it until stopRingtone stops it and releases it.
 */
package com.live.lcam.stream.reporterlite.SinchService;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the system ringtone while a producer's call comes in.
 */
public class AudioPlayer {

    static final String LOG_TAG = AudioPlayer.class.getSimpleName();

    private final Context mContext;
    private MediaPlayer mPlayer;

    public AudioPlayer(Context context) {
        // Keeping the application context stops the player from holding on to the screen that
        // created it.
        this.mContext = context.getApplicationContext();
    }

    public void playRingtone() {
        // Any earlier player is stopped first, so calling playRingtone twice never leaves two
        // ringtones playing.
        stopRingtone();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mPlayer.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mPlayer.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not play the ringtone", e);
            // If prepare fails, the half-built player is released and cleared, so a later
            // stopRingtone has nothing to stop.
            mPlayer.release();
            mPlayer = null;
            return;
        }
        mPlayer.setLooping(true);
        mPlayer.start();
    }

    public void stopRingtone() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
