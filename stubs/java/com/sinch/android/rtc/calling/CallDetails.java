/**
 * Stand-in for the calling service's call details: called members only, written from the app's
 * caller (MainActivityGLES).
 */
package com.sinch.android.rtc.calling;

public class CallDetails {

    private volatile CallEndCause endCause = CallEndCause.NONE;

    public CallEndCause getEndCause() {
        return endCause;
    }

    void setEndCause(CallEndCause endCause) {
        this.endCause = endCause;
    }
}
