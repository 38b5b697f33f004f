package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRecorder;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.live.lcam.stream.reporterlite.R;
import com.wmspanel.libstream.ConnectionConfig;
import com.wmspanel.libstream.FocusMode;
import com.wmspanel.libstream.SrtConfig;
import com.wmspanel.libstream.Streamer;

import helper.CameraInfo;
import helper.Connection;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

/**
 * The streaming settings. No settings screen exists, so each value is read from the default
 * preferences under its key and falls back to its default.
 */
public class SettingsUtils {

    private static final String KEY_BLUETOOTH = "bluetooth_mic";
    private static final String KEY_CAMERA2 = "camera2";
    private static final String KEY_CAMERA_ID = "camera_id";
    private static final String KEY_VIDEO_SIZE = "video_size";
    private static final String KEY_VIDEO_BITRATE = "video_bitrate";
    private static final String KEY_AUDIO_BITRATE = "audio_bitrate";
    private static final String KEY_SAMPLE_RATE = "sample_rate";
    private static final String KEY_CHANNEL_COUNT = "channel_count";
    private static final String KEY_AUDIO_SOURCE = "audio_source";
    private static final String KEY_FPS = "fps";
    private static final String KEY_KEY_FRAME_INTERVAL = "key_frame_interval";
    private static final String KEY_RECORD_INTERVAL = "record_interval";
    private static final String KEY_INTERLEAVED = "interleaved_buffer";
    private static final int SRT_LATENCY = 2000;

    /** Set by the live screen's Bluetooth toggle; until then the preference decides. */
    private static Boolean sBluetooth;

    public static class UriResult {
        public String uri;
        public String error;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static int intPref(Context context, String key, int def) {
        try {
            return Integer.parseInt(prefs(context).getString(key, Integer.toString(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean useBluetooth(Context context) {
        return sBluetooth != null ? sBluetooth : prefs(context).getBoolean(KEY_BLUETOOTH, false);
    }

    public static void setBluetooth(boolean on) {
        sBluetooth = on;
    }

    public static boolean allowCamera2Support(Context context) {
        return prefs(context).getBoolean(KEY_CAMERA2, false);
    }

    /** The first encoder for the MIME type, or null when the device has none. */
    public static MediaCodecInfo selectCodec(String mimeType) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    /** In bits per second; the preference is in kbps (default 2000). */
    public static int videoBitRate(Context context) {
        return intPref(context, KEY_VIDEO_BITRATE, 2000) * 1000;
    }

    /** The given kbps (the chosen resolution's), else the preference (default 128), in bits per second. */
    public static int audioBitRate(Context context, String kbps) {
        try {
            return Integer.parseInt(kbps.trim()) * 1000;
        } catch (NumberFormatException | NullPointerException e) {
            return intPref(context, KEY_AUDIO_BITRATE, 128) * 1000;
        }
    }

    public static int sampleRate(Context context) {
        return intPref(context, KEY_SAMPLE_RATE, 44100);
    }

    public static int channelCount(Context context) {
        return intPref(context, KEY_CHANNEL_COUNT, 1);
    }

    /** A MediaRecorder.AudioSource value. */
    public static int audioSource(Context context) {
        return intPref(context, KEY_AUDIO_SOURCE, MediaRecorder.AudioSource.MIC);
    }

    /** In seconds. */
    public static int keyFrameInterval(Context context) {
        return intPref(context, KEY_KEY_FRAME_INTERVAL, 2);
    }

    /** Minutes after which a recording is split into a new file; 0 records one file. */
    public static int recordIntervalMin(Context context) {
        return intPref(context, KEY_RECORD_INTERVAL, 0);
    }

    public static boolean needInterleavedBuffer(Context context) {
        return prefs(context).getBoolean(KEY_INTERLEAVED, false);
    }

    /**
     * The preferred frame rate (default 30) when a camera range reaches it, else the highest rate the
     * camera offers below it.
     */
    public static float findFps(Context context, Streamer.FpsRange[] fpsRanges) {
        int wanted = intPref(context, KEY_FPS, 30);
        if (fpsRanges == null || fpsRanges.length == 0) {
            return wanted;
        }
        int best = 0;
        for (Streamer.FpsRange range : fpsRanges) {
            if (range.fpsMin <= wanted && wanted <= range.fpsMax) {
                return wanted;
            }
            if (range.fpsMax < wanted) {
                best = Math.max(best, range.fpsMax);
            }
        }
        return best > 0 ? best : fpsRanges[0].fpsMax;
    }

    /** The camera chosen in the preferences, else the first back camera, else the first one. */
    public static CameraInfo getActiveCameraInfo(Context context, List<CameraInfo> cameraList) {
        String id = prefs(context).getString(KEY_CAMERA_ID, null);
        for (CameraInfo info : cameraList) {
            if (info.cameraId.equals(id)) {
                return info;
            }
        }
        for (CameraInfo info : cameraList) {
            if (!info.frontFacing) {
                return info;
            }
        }
        return cameraList.get(0);
    }

    /**
     * The capture size: the preference ("WxH", default 1280x720) when the camera records at it, else
     * the largest size not bigger than it, else the camera's first size.
     */
    public static Streamer.Size getVideoSize(CameraInfo cameraInfo, Context context) {
        Streamer.Size wanted = parseSize(prefs(context).getString(KEY_VIDEO_SIZE, "1280x720"));
        Streamer.Size best = null;
        for (Streamer.Size size : cameraInfo.recordSizes) {
            if (size.equals(wanted)) {
                return size;
            }
            if (size.width <= wanted.width && size.height <= wanted.height
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            return best;
        }
        return cameraInfo.recordSizes.length > 0 ? cameraInfo.recordSizes[0] : wanted;
    }

    private static Streamer.Size parseSize(String text) {
        String[] parts = text.toLowerCase(Locale.US).split("x");
        try {
            return new Streamer.Size(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (RuntimeException e) {
            return new Streamer.Size(1280, 720);
        }
    }

    /**
     * The size the device's encoder for the type can encode: the given one when it is supported (or
     * when the device lists no such encoder), else the largest supported size of the same ratio that
     * fits in it, else the encoder's own limits.
     */
    public static Streamer.Size verifyResolution(String type, Streamer.Size size) {
        MediaCodecInfo info = selectCodec(type);
        if (info == null) {
            return size;
        }
        MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
        if (caps == null || caps.isSizeSupported(size.width, size.height)) {
            return size;
        }
        int wAlign = caps.getWidthAlignment();
        int hAlign = caps.getHeightAlignment();
        for (int width = size.width - size.width % wAlign; width >= caps.getSupportedWidths().getLower(); width -= wAlign) {
            int height = (int) Math.round(width / size.getRatio());
            height -= height % hAlign;
            if (caps.isSizeSupported(width, height)) {
                return new Streamer.Size(width, height);
            }
        }
        return new Streamer.Size(caps.getSupportedWidths().getLower(), caps.getSupportedHeights().getLower());
    }

    /**
     * Focus and white balance for the next streamer; the white balance is an index into
     * R.array.WB_mode_entries (Auto, Incandescent, Fluorescent, Warm fluorescent, Daylight, Cloudy
     * daylight, Twilight, Shade).
     */
    public static void fillCameraParameters(Context context, FocusMode focusMode, boolean camera2, String whiteBalanceIndex) {
        int count = context.getResources().getStringArray(R.array.WB_mode_entries).length;
        int index;
        try {
            index = Integer.parseInt(whiteBalanceIndex);
        } catch (NumberFormatException e) {
            index = 0;
        }
        if (index < 0 || index >= count) {
            index = 0;
        }
        if (camera2) {
            focusMode.focusMode2 = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            // CONTROL_AWB_MODE_AUTO (1) to CONTROL_AWB_MODE_SHADE (8) follow the array's order.
            focusMode.awbMode2 = CameraMetadata.CONTROL_AWB_MODE_AUTO + index;
        } else {
            String[] modes = {
                    Camera.Parameters.WHITE_BALANCE_AUTO,
                    Camera.Parameters.WHITE_BALANCE_INCANDESCENT,
                    Camera.Parameters.WHITE_BALANCE_FLUORESCENT,
                    Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT,
                    Camera.Parameters.WHITE_BALANCE_DAYLIGHT,
                    Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
                    Camera.Parameters.WHITE_BALANCE_TWILIGHT,
                    Camera.Parameters.WHITE_BALANCE_SHADE};
            focusMode.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            focusMode.whiteBalanceMode = modes[index];
        }
    }

    /**
     * Checks a stream URL: it needs an rtmp, rtmps, rtsp, rtsps or srt scheme and a host. The trimmed
     * URL comes back in uri, or the reason it was refused in error.
     */
    public static UriResult parseUrl(Context context, String url) {
        UriResult result = new UriResult();
        if (url == null || url.trim().isEmpty()) {
            result.error = context.getString(R.string.url_empty);
            return result;
        }
        String text = url.trim();
        Uri uri = Uri.parse(text);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        if (!(scheme.equals("rtmp") || scheme.equals("rtmps") || scheme.equals("rtsp")
                || scheme.equals("rtsps") || scheme.equals("srt"))) {
            result.error = context.getString(R.string.url_unsupported_scheme, text);
            return result;
        }
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            result.error = context.getString(R.string.url_no_host, text);
            return result;
        }
        result.uri = text;
        return result;
    }

    /** The URL without its user info; "user:password@" in it becomes the user name and password. */
    public static ConnectionConfig toConnectionConfig(Connection connection) throws URISyntaxException {
        URI uri = new URI(connection.url);
        ConnectionConfig config = new ConnectionConfig();
        String userInfo = uri.getRawUserInfo();
        if (userInfo != null) {
            int colon = userInfo.indexOf(':');
            config.username = Uri.decode(colon < 0 ? userInfo : userInfo.substring(0, colon));
            config.password = colon < 0 ? "" : Uri.decode(userInfo.substring(colon + 1));
            uri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getRawPath(), uri.getRawQuery(), null);
        }
        config.uri = uri.toString();
        return config;
    }

    /**
     * srt://host:port with the query parameters passphrase, streamid and latency (milliseconds,
     * default 2000); the bandwidth is capped at the video bit rate (kbps) plus a
     * quarter for audio and overhead.
     */
    public static SrtConfig toSrtConfig(Connection connection, String bitrate) throws URISyntaxException {
        URI uri = new URI(connection.url);
        Uri parsed = Uri.parse(connection.url);
        SrtConfig config = new SrtConfig();
        config.host = uri.getHost();
        config.port = uri.getPort();
        config.passphrase = parsed.getQueryParameter("passphrase");
        config.streamId = parsed.getQueryParameter("streamid");
        try {
            String latency = parsed.getQueryParameter("latency");
            config.latency = latency != null ? Integer.parseInt(latency) : SRT_LATENCY;
        } catch (NumberFormatException e) {
            config.latency = SRT_LATENCY;
        }
        try {
            config.maxBandwidth = Long.parseLong(bitrate.trim()) * 1000 / 8 * 5 / 4;
        } catch (NumberFormatException | NullPointerException e) {
            config.maxBandwidth = 0;
        }
        return config;
    }
}
