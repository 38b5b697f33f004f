/**
 * Stand-in for the calling service's call client: called members only, written from the app's
 * callers (SinchService, MainActivityGLES). Incoming calls (delivered by a run through
 * Sinch.deliverIncomingCall) reach the CallClientListeners on the main thread; getCall finds a call
 * until it has ended.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallClient {

    private final Handler handler;
    private final List<CallClientListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();

    public CallClient(Handler handler) {
        this.handler = handler;
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    /**
     * The ongoing call with this id, or null (also for a null id).
     */
    public Call getCall(String callId) {
        return callId == null ? null : calls.get(callId);
    }

    /**
     * A new incoming call, announced to the listeners.
     */
    public Call deliverIncomingCall() {
        final Call call = new Call(UUID.randomUUID().toString(), handler, this);
        calls.put(call.getCallId(), call);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CallClientListener listener : listeners) {
                    listener.onIncomingCall(CallClient.this, call);
                }
            }
        });
        return call;
    }

    void callEnded(Call call) {
        calls.remove(call.getCallId());
    }
}
