/**
 * Stand-in for the streaming library's SRT connection settings: called members only, written from the
 * app's callers. Host and port, the optional passphrase and stream id, latency in milliseconds and the
 * maximum bandwidth in bytes per second (0: no limit).
 */
package com.wmspanel.libstream;

public class SrtConfig {
    public String host;
    public int port;
    public String passphrase;
    public String streamId;
    public int latency;
    public long maxBandwidth;
}
