/**
 * Stand-in for the calling and sign-in service's entry point: called members only, written from the
 * app's callers (SinchService). It builds clients, and it lets a run (a test, or the start that plays
 * the host) deliver a producer's incoming call to a started client.
 */
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.Call;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Sinch {

    private static final List<SinchClient> startedClients = new CopyOnWriteArrayList<>();

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }

    /**
     * Delivers an incoming call to the started client of the given user. Returns the call, or null
     * when no client of that user is started.
     */
    public static Call deliverIncomingCall(String userId) {
        for (SinchClient client : startedClients) {
            if (client.isStarted() && client.getLocalUserId().equals(userId)) {
                return client.getCallClient().deliverIncomingCall();
            }
        }
        return null;
    }

    static void clientStarted(SinchClient client) {
        startedClients.add(client);
    }

    static void clientTerminated(SinchClient client) {
        startedClients.remove(client);
    }
}
