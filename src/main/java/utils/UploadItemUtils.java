package utils;

import net.gotev.recycleradapter.RecyclerAdapter;

/**
 * Keeps the upload screen's item adapter.
 */
public class UploadItemUtils {

    private final RecyclerAdapter adapter;

    public UploadItemUtils(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }
}
