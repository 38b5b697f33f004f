/**
 * Stand-in for the streaming library's audio encoder settings: called members only, written from the
 * app's callers. Bit rate in bits per second, sample rate in Hz, the MediaRecorder audio source.
 */
package com.wmspanel.libstream;

public class AudioConfig {
    public int sampleRate;
    public int channelCount;
    public int audioSource;
    public int bitRate;
}
