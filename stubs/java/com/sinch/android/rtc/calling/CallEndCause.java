/**
 * Stand-in for the calling service's end causes: the call is still on (NONE), was refused before
 * it was answered (DENIED), or was hung up after (HUNG_UP).
 */
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE,
    DENIED,
    HUNG_UP
}
