/*
 * Tests HomeActivity's recordings list, player, per-file options, stored upload settings,
 * navigation and permission flow, using the ScreenTest helpers it extends. Recordings are small
 * files written to an IQ-Connect folder on external storage, each given a modification day and a
 * registered duration, so that the list's order and row text follow from them. Rows are reached by
 * scrolling the RecyclerView to the file's adapter position before looking up its view holder.
 * setUp stores rep1 on channel 1 and grants every permission the screen asks for.
 */
package com.live.lcam.stream.reporterlite.activity;

import static android.Manifest.permission.*;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.VideoAdapter;

import com.google.android.exoplayer2.ui.PlayerView;
import com.karumi.dexter.DexterActivity;
import com.live.lcam.stream.reporterlite.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import testsupport.*;
import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ScreenTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "IQ-Connect");

    @Before
    public void setUp() {
        store("UserID", "rep1", "ChannelID", "1");
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION,
                BLUETOOTH_ADMIN, BLUETOOTH, RECORD_AUDIO);
    }

    /**
     * Writes a 99-byte file, sets its modification time to noon on the given day of the month, and
     * registers a 125000 ms duration. The row renders that duration as "2:5 sec", 125 s being 2
     * min 5 s with no zero padding.
     */
    private File video(String name, int day) throws Exception {
        folder.mkdirs();
        File file = Files.write(new File(folder, name).toPath(), new byte[99]).toFile();
        file.setLastModified(new GregorianCalendar(2024, Calendar.MARCH, day, 12, 0).getTimeInMillis());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, "125000");
        return file;
    }

    private ActivityController<HomeActivity> start() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        return controller;
    }

    private static List<String> listed(HomeActivity home) {
        return ((VideoAdapter) ((RecyclerView) home.findViewById(R.id.VideoList)).getAdapter()).MyfilePaths;
    }

    private View row(HomeActivity home, File file, int click) {
        RecyclerView list = home.findViewById(R.id.VideoList);
        // indexOf gives -1 for a file not listed, and the view holder lookup then fails, so
        // callers must pass a listed file.
        int position = listed(home).indexOf(file.getPath());
        // Scrolling and settling lets layout bind the row, because
        // findViewHolderForAdapterPosition only returns bound rows.
        list.scrollToPosition(position);
        settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A click id of 0 means the row is only fetched, not clicked.
        if (click != 0) {
            row.findViewById(click).performClick();
        }
        return row;
    }

    private void option(HomeActivity home, File file, String item) {
        row(home, file, R.id.textViewOptions);
        clickPopupItem(item);
    }

    @Test
    public void listsRecordingsOrTheEmptyText() throws Exception {
        ActivityController<HomeActivity> controller = start();
        HomeActivity home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.myvideo_txt2).getVisibility());

        File newer = video("second.mp4", 16);
        File older = video("first.mp4", 15);
        video("notes.txt", 17);
        // Files are added after start; pausing and resuming reloads the list. The .txt file is
        // left out, and the empty-list text is hidden.
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.myvideo_txt2).getVisibility());
        // the player and its background come back with the first recording
        assertTrue(home.findViewById(R.id.exoplayer).isShown() && home.findViewById(R.id.player_bg).isShown());
        // Listed oldest first by modification day, not by the order they were written: first.mp4,
        // written second, comes first.
        assertEquals(Arrays.asList(older.getPath(), newer.getPath()), listed(home));
        View row = row(home, older, 0);
        assertTrue(shows(row, "first.mp4") && shows(row, "Date - 15-03-2024\nDuration - 2:5 sec"));
    }

    @Test
    public void playsAndGoesFullscreen() throws Exception {
        File clip = video("clip.mp4", 15);
        ActivityController<HomeActivity> controller = start();
        HomeActivity home = controller.get();
        row(home, clip, R.id.file_thumbnail);
        PlayerView player = home.findViewById(R.id.exoplayer);
        // Tapping the thumbnail loads that file's path into the player.
        assertEquals(Uri.parse(clip.getPath()), player.getPlayer().getCurrentMediaItem().playbackProperties.uri);

        View frame = home.findViewById(R.id.main_media_frame);
        player.findViewById(R.id.exo_fullscreen_button).performClick();
        Dialog fullscreen = ShadowDialog.getLatestDialog();
        // Fullscreen moves the player into a dialog out of its frame, and the second click puts it
        // back and dismisses the dialog.
        assertTrue(fullscreen.isShowing() && player.getParent() != frame);
        player.findViewById(R.id.exo_fullscreen_button).performClick();
        assertTrue(!fullscreen.isShowing() && player.getParent() == frame);
        controller.pause().stop().destroy();
    }

    @Test
    public void optionsMenu() throws Exception {
        File first = video("first.mp4", 15);
        File second = video("second.mp4", 16);
        File renamed = new File(folder, "interview.mp4");
        // Duration is registered for the new name in advance, since the list reads metadata for
        // the renamed file.
        ShadowMediaMetadataRetriever.addMetadata(renamed.getPath(), METADATA_KEY_DURATION, "1000");
        HomeActivity home = start().get();

        option(home, first, "Rename");
        assertEquals("first", dialogText(R.id.andex_edit));
        // An empty name is refused with a toast and the file stays. Renaming to "interview" keeps
        // the .mp4 extension.
        answer("", true);
        assertEquals("Empty Text!", ShadowToast.getTextOfLatestToast());
        option(home, first, "Rename");
        answer("interview", true);
        assertTrue(renamed.exists() && !first.exists());

        option(home, second, "Share");
        // Share starts a chooser whose wrapped intent carries the file as EXTRA_STREAM.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // a receiving app can read the file
        assertEquals(99, app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes().length);

        option(home, second, "Upload");
        assertTrue(dialogText(R.id.andex_message).endsWith("Upload this file ?"));
        // Declining Upload changes nothing; confirming Delete removes both the file and its row.
        answer(null, false);
        option(home, second, "Delete");
        assertEquals("second.mp4\nDo you really want to Delete this file ?", dialogText(R.id.andex_message));
        answer(null, true);
        assertEquals(Arrays.asList(renamed.getPath()), listed(home));
        assertFalse(second.exists());
    }

    /**
     * Joins the stored values of the given keys with spaces. Only FIP, Fport, FID and Fpass are
     * decrypted with MCrypt, since matches needs the whole key to match.
     */
    private String stored(String... keys) throws Exception {
        String values = "";
        for (String key : keys) {
            String value = SharedHelper.getKey(app, key);
            values += (key.matches("FIP|Fport|FID|Fpass") ? new String(new MCrypt(app).decrypt(value)) : value) + " ";
        }
        return values.trim();
    }

    @Test
    public void storesUploadSettings() throws Exception {
        start().get();
        // Waits until UploadService reads FTP before reading the other keys. Channel 1 yields FTP
        // values, while channel 2 below yields S3 values.
        Robo.until("FTP", () -> "FTP".equals(SharedHelper.getKey(app, "UploadService")));
        assertEquals(backend.secretKey + " " + backend.iv + " 127.0.0.1 " + backend.ftpPort() + " citynews ftp-pass-1 1",
                stored("FKey", "Fiv", "FIP", "Fport", "FID", "Fpass", "WMarkStatus"));

        store("ChannelID", "2");
        start().get();
        Robo.until("S3", () -> "S3".equals(SharedHelper.getKey(app, "UploadService")));
        assertEquals("LOCALS3ACCESSKEY0002 local-s3-secret-key-metro-tv-0002 http://127.0.0.1:" + backend.httpPort(),
                stored("S3key", "S3secret", "S3Host"));
    }

    @Test
    public void sendFilesAndGoLive() {
        HomeActivity home = start().get();
        home.findViewById(R.id.send_files).performClick();
        assertEquals(FileUploadActivity.class.getName(), opened(home));

        home.findViewById(R.id.Go_Live).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.andex_title);
        // The Go Live dialog's title uses the iran_sans font.
        assertEquals("fonts/iran_sans.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void drawerAndBack() {
        checkDrawer(() -> start().get(), false);
        // AboutUs shows the stored contact email and privacy text.
        store("ContactEmail", "d@r.e", "PandC", "Privacy text");
        View about = Robolectric.buildActivity(AboutUs.class).setup().get().getWindow().getDecorView();
        assertTrue(shows(about, "d@r.e") && shows(about, "Privacy text"));

        HomeActivity home = start().get();
        // Back asks before exiting: declining keeps the screen, and confirming finishes it.
        home.onBackPressed();
        assertEquals("Do you really want to Exit ?", dialogText(R.id.andex_message));
        answer(null, false);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        answer(null, true);
        assertTrue(home.isFinishing());
    }

    @Test
    public void permissionsGoThroughDexter() {
        // CAMERA is denied with a rationale due, so Dexter starts DexterActivity from
        // HomeActivity. The test builds it from that intent and clicks the rationale's positive
        // button.
        shadowOf(app).denyPermissions(CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        HomeActivity home = start().get();
        DexterActivity asker = Robolectric.buildActivity(DexterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // HomeActivity's rationale dialog let the request go on to the system
        assertTrue(Arrays.asList(shadowOf(asker).getLastRequestedPermission().requestedPermissions).contains(CAMERA));
    }

    @Test
    public void stripExtensionAndGetListFiles() throws Exception {
        // Only the last extension is stripped, a name without a dot is returned as is, and null
        // gives null.
        assertEquals("a.b clip null", HomeActivity.stripExtension("a.b.mp4") + " " + HomeActivity.stripExtension("clip")
                + " " + HomeActivity.stripExtension(null));
        assertTrue(HomeActivity.getListFiles(folder).isEmpty());
        video("upper.MP4", 3);
        // An empty folder lists nothing, and a file ending in upper-case .MP4 is not listed
        // either.
        assertTrue(HomeActivity.getListFiles(folder).isEmpty());
    }
}
