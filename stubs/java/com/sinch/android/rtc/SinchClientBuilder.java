/**
 * Stand-in for the calling service's client builder: called members only, written from the app's
 * caller (SinchService).
 */
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {

    private Context context;
    private String userId;
    private String applicationKey;
    private String applicationSecret;
    private String environmentHost;

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        this.applicationSecret = applicationSecret;
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        this.environmentHost = environmentHost;
        return this;
    }

    public SinchClient build() {
        if (context == null) {
            throw new IllegalStateException("context is required");
        }
        // The context is only checked for null and is not passed on, unlike the service's SDK,
        // which needs it to run.
        return new SinchClient(userId, applicationKey, applicationSecret, environmentHost);
    }
}
