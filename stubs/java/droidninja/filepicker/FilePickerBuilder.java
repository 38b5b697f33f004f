package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the file-picker library's builder: called members only, written from the app's caller
 * (FileUploadActivity). pickPhoto opens FilePickerActivity for a result; the chosen paths come back as
 * the string array list extra SELECTED_PHOTOS.
 */
public class FilePickerBuilder {

    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    static final String EXTRA_TITLE = "droidninja.filepicker.TITLE";
    static final String EXTRA_VIDEOS = "droidninja.filepicker.VIDEOS";
    static final String EXTRA_IMAGES = "droidninja.filepicker.IMAGES";
    static final String EXTRA_GIFS = "droidninja.filepicker.GIFS";
    static final String EXTRA_SELECT_ALL = "droidninja.filepicker.SELECT_ALL";
    static final String EXTRA_ORIENTATION = "droidninja.filepicker.ORIENTATION";
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";

    private final Intent options = new Intent();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        options.putExtra(EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        options.putExtra(EXTRA_TITLE, title);
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        options.putExtra(EXTRA_VIDEOS, enable);
        return this;
    }

    /** No camera entry is offered in this stand-in, whatever the value. */
    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        options.putExtra(EXTRA_GIFS, show);
        return this;
    }

    /** The list is always ordered by folder, whatever the value. */
    public FilePickerBuilder showFolderView(boolean show) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        options.putExtra(EXTRA_SELECT_ALL, enable);
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        options.putExtra(EXTRA_IMAGES, enable);
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        options.putExtra(EXTRA_ORIENTATION, orientation);
        return this;
    }

    public void pickPhoto(Activity context, int requestCode) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtras(options);
        context.startActivityForResult(intent, requestCode);
    }
}
