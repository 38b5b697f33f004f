/*
 * Bound service that owns at most one calling client at a time. Screens reach it through the
 * Binder that onBind returns; its methods start, stop and query that client. start builds a client
 * only when none exists, so a later startClient with another name is ignored until stopClient or a
 * failure clears the client. The client's start result reaches the single listener set through
 * setStartListener.
 */
package com.live.lcam.stream.reporterlite.SinchService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.live.lcam.stream.reporterlite.MainActivityGLES;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;

/**
 * Holds the calling client of the signed-in reporter. The key, secret and environment are the
 * values WelcomeActivity takes from the settings call. A started client answers the producer's
 * calls on the live screen through MainActivityGLES.SinchCallClientListener.
 */
public class SinchService extends Service {

    /**
     * start reads these when it builds the client, so they must hold values before startClient is
     * called.
     */
    public static String APP_KEY;
    public static String APP_SECRET;
    public static String ENVIRONMENT;

    static final String TAG = SinchService.class.getSimpleName();

    private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    private SinchClient mSinchClient;
    private String mUserId;
    private StartFailedListener mListener;

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchServiceInterface;
    }

    @Override
    public void onDestroy() {
        // Any running client is terminated when the system destroys the service.
        stop();
        super.onDestroy();
    }

    private void start(String userName) {
        // If a client already exists, this does nothing, even for a different userName, and
        // mUserId keeps the first name.
        if (mSinchClient == null) {
            mUserId = userName;
            mSinchClient = Sinch.getSinchClientBuilder().context(getApplicationContext()).userId(userName)
                    .applicationKey(APP_KEY)
                    .applicationSecret(APP_SECRET)
                    .environmentHost(ENVIRONMENT).build();
            mSinchClient.addSinchClientListener(new MySinchClientListener());
            // Each new client gets the live screen's listener class for incoming calls.
            mSinchClient.getCallClient().addCallClientListener(new MainActivityGLES.SinchCallClientListener());
            mSinchClient.start();
        }
    }

    private void stop() {
        if (mSinchClient != null) {
            mSinchClient.terminate();
            mSinchClient = null;
        }
    }

    private boolean isStarted() {
        // Having a client built is not enough. The client must also report itself started, so this
        // stays false from start() until the client finishes starting.
        return mSinchClient != null && mSinchClient.isStarted();
    }

    public class SinchServiceInterface extends Binder {

        public String getUserName() {
            return mUserId;
        }

        public boolean isStarted() {
            return SinchService.this.isStarted();
        }

        public void startClient(String userName) {
            start(userName);
        }

        public void stopClient() {
            stop();
        }

        public void setStartListener(StartFailedListener listener) {
            // Only one listener is held: a new one replaces the old, and null silences start
            // events.
            mListener = listener;
        }

        public Call getCall(String callId) {
            // Returns null while no client exists, for example after stopClient or a failed start.
            return mSinchClient == null ? null : mSinchClient.getCallClient().getCall(callId);
        }
    }

    public interface StartFailedListener {

        void onStartFailed(SinchError error);

        void onStarted();
    }

    private class MySinchClientListener implements SinchClientListener {

        @Override
        public void onClientStarted(SinchClient client) {
            Log.d(TAG, "SinchClient started");
            if (mListener != null) {
                mListener.onStarted();
            }
        }

        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            // A failed client is dropped, so the next startClient builds a new one.
            if (mSinchClient == client) {
                mSinchClient = null;
            }
            client.terminate();
            if (mListener != null) {
                mListener.onStartFailed(error);
            }
        }
    }
}
