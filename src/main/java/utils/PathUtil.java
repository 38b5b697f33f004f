package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * The file path behind a file: or content: Uri.
 */
public class PathUtil {

    /**
     * A file: Uri gives its path, a content: Uri the media store's data column; anything else, or a
     * content Uri the resolver does not know, gives null. A file Uri without a path is malformed.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            if (uri.getPath() == null) {
                throw new URISyntaxException(uri.toString(), "no path");
            }
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        }
        return null;
    }
}
