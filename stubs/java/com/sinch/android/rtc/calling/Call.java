/**
 * Stand-in for the calling service's call: called members only, written from the app's caller
 * (MainActivityGLES). answer() establishes it and hangup() ends it (either side may hang up; a
 * second hangup does nothing); each change reaches the CallListeners on the main thread.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Call {

    private final String callId;
    private final Handler handler;
    private final CallClient callClient;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<>();
    private final CallDetails details = new CallDetails();
    private boolean established;

    Call(String callId, Handler handler, CallClient callClient) {
        this.callId = callId;
        this.handler = handler;
        this.callClient = callClient;
    }

    public String getCallId() {
        return callId;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public synchronized void answer() {
        if (established || details.getEndCause() != CallEndCause.NONE) {
            return;
        }
        established = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : listeners) {
                    listener.onCallEstablished(Call.this);
                }
            }
        });
    }

    public synchronized void hangup() {
        if (details.getEndCause() != CallEndCause.NONE) {
            return;
        }
        details.setEndCause(established ? CallEndCause.HUNG_UP : CallEndCause.DENIED);
        callClient.callEnded(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : listeners) {
                    listener.onCallEnded(Call.this);
                }
            }
        });
    }
}
