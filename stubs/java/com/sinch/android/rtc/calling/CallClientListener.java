/**
 * Stand-in for the calling service's call-client listener: called members only, written from the
 * app's implementer (MainActivityGLES.SinchCallClientListener).
 */
package com.sinch.android.rtc.calling;

public interface CallClientListener {

    void onIncomingCall(CallClient callClient, Call call);
}
