/**
 * Stand-in for the calling service's push data: only the type is used (MainActivityGLES).
 */
package com.sinch.android.rtc;

public interface PushPair {
}
