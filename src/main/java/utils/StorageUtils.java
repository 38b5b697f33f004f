package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.wmspanel.libstream.Streamer;
import com.wmspanel.libstream.StreamerGL;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Recordings and snapshots go to the IQ-Connect folder of external storage, the folder the home
 * screen lists.
 */
public class StorageUtils {

    private static final String TAG = "StorageUtils";
    private static final String FOLDER = "IQ-Connect";

    private static File folder() {
        File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "Cannot create " + dir);
            return null;
        }
        return dir;
    }

    /** A file named after the current time that does not exist yet, or null without storage. */
    private static File newFile(String prefix, String extension) {
        File dir = folder();
        if (dir == null) {
            return null;
        }
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + extension);
        }
        return file;
    }

    public static File newMp4File(Context context) {
        return newFile("VID_", ".mp4");
    }

    public static void startRecord(Context context, Streamer streamer) {
        File file = newMp4File(context);
        if (file != null && streamer != null) {
            streamer.startRecord(file);
        }
    }

    /** Asks the streamer for a JPEG of the current picture; false when there is no folder for it. */
    public static boolean takeSnapshot(Context context, StreamerGL streamer) {
        File file = newFile("IMG_", ".jpg");
        if (file == null) {
            return false;
        }
        streamer.takeSnapshot(file, Bitmap.CompressFormat.JPEG, 90);
        return true;
    }

    /**
     * Hands a saved recording or snapshot to the media scanner (the listener hears when it is done)
     * and returns its path, or null when there is none.
     */
    public static String onSaveFinished(Context context, Uri uri, Streamer.SAVE_METHOD method,
                                        MediaScannerConnection.OnScanCompletedListener listener) {
        if (uri == null) {
            return null;
        }
        String path;
        try {
            path = PathUtil.getPath(context, uri);
        } catch (URISyntaxException e) {
            return null;
        }
        if (path != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, listener);
        }
        return path;
    }
}
