/*
 * Reads the builder's extras once in onCreate and queries the image collection, then the video
 * collection, into one sorted set, so a path found by both queries is listed once. It then builds
 * the list and buttons in code. The click listener and Select all both keep the ticked count at or
 * below the maximum, and Done maps the ticked positions back to paths.
 */
package droidninja.filepicker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the file-picker library's picker screen, started by FilePickerBuilder.pickPhoto: lists
 * the device's image and video files (MediaStore, each path once, in folder order; GIFs only when asked), lets the user
 * tick up to the maximum count, and returns the chosen paths as the string array list extra
 * SELECTED_PHOTOS with RESULT_OK ("Done"), or RESULT_CANCELED on Back.
 */
public class FilePickerActivity extends AppCompatActivity {

    private final List<String> paths = new ArrayList<>();
    private final Set<String> found = new TreeSet<>();
    private ListView list;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        maxCount = options.getIntExtra(FilePickerBuilder.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        setRequestedOrientation(options.getIntExtra(FilePickerBuilder.EXTRA_ORIENTATION,
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        String title = options.getStringExtra(FilePickerBuilder.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        boolean gifs = options.getBooleanExtra(FilePickerBuilder.EXTRA_GIFS, false);
        if (options.getBooleanExtra(FilePickerBuilder.EXTRA_IMAGES, true)) {
            addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gifs);
        }
        if (options.getBooleanExtra(FilePickerBuilder.EXTRA_VIDEOS, false)) {
            addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        paths.addAll(found);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.isItemChecked(position) && list.getCheckedItemCount() > maxCount) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "Cannot select more than " + maxCount + " items", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        if (options.getBooleanExtra(FilePickerBuilder.EXTRA_SELECT_ALL, false)) {
            Button selectAll = new Button(this);
            selectAll.setText("Select all");
            selectAll.setOnClickListener(v -> {
                for (int i = 0; i < paths.size() && list.getCheckedItemCount() < maxCount; i++) {
                    list.setItemChecked(i, true);
                }
            });
            buttons.addView(selectAll);
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            ArrayList<String> chosen = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                if (checked.get(i)) {
                    chosen.add(paths.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_MEDIA, chosen));
            finish();
        });
        buttons.addView(done);
        root.addView(buttons);
        setContentView(root);
    }

    private void addMedia(Uri collection, boolean gifs) {
        String selection = gifs ? null : MediaStore.MediaColumns.MIME_TYPE + " != ?";
        String[] args = gifs ? null : new String[]{"image/gif"};
        try (Cursor cursor = getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    found.add(path);
                }
            }
        }
    }
}
