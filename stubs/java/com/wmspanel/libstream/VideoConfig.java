/**
 * Stand-in for the streaming library's video encoder settings: called members only, written from the
 * app's callers. The MIME type (H.264 unless set), encoded size, frames per second, key frame interval
 * in seconds and bit rate in bits per second.
 */
package com.wmspanel.libstream;

import android.media.MediaFormat;

public class VideoConfig {
    public String type = MediaFormat.MIMETYPE_VIDEO_AVC;
    public Streamer.Size videoSize;
    public float fps;
    public int keyFrameInterval;
    public int bitRate;
}
