/**
 * Stand-in for the streaming library's RTMP/RTSP connection settings: called members only, written
 * from the app's callers. The URL without credentials, and the user name and password taken from it.
 */
package com.wmspanel.libstream;

public class ConnectionConfig {
    public String uri;
    public String username;
    public String password;
}
