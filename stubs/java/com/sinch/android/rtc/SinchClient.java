/**
 * Stand-in for the calling service's client: called members only, written from the app's caller
 * (SinchService). start() signs in only with a user id and a non-empty application key, secret and
 * environment (the values the settings call delivers); otherwise it fails with a SinchError. Results
 * reach the SinchClientListeners on the main thread, as the service's callbacks do.
 */
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinchClient {

    private final String userId;
    private final String applicationKey;
    private final String applicationSecret;
    private final String environmentHost;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SinchClientListener> listeners = new CopyOnWriteArrayList<>();
    private final CallClient callClient = new CallClient(handler);
    private volatile boolean started;
    private volatile boolean terminated;

    SinchClient(String userId, String applicationKey, String applicationSecret, String environmentHost) {
        this.userId = userId;
        this.applicationKey = applicationKey;
        this.applicationSecret = applicationSecret;
        this.environmentHost = environmentHost;
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public String getLocalUserId() {
        return userId;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        final String missing = isEmpty(userId) ? "user id"
                : isEmpty(applicationKey) ? "application key"
                : isEmpty(applicationSecret) ? "application secret"
                : isEmpty(environmentHost) ? "environment" : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (terminated) {
                    return;
                }
                if (missing != null) {
                    SinchError error = new SinchError("Sinch client failed to start: no " + missing);
                    for (SinchClientListener listener : listeners) {
                        listener.onClientFailed(SinchClient.this, error);
                    }
                    return;
                }
                started = true;
                Sinch.clientStarted(SinchClient.this);
                for (SinchClientListener listener : listeners) {
                    listener.onClientStarted(SinchClient.this);
                }
            }
        });
    }

    /**
     * Signs the client out; it receives no further calls.
     */
    public void terminate() {
        terminated = true;
        started = false;
        Sinch.clientTerminated(this);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
