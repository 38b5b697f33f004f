/*
 * Drives Upload on a recording in Home's video list and checks where the backend stores it. For
 * user rep1 on channel "1" the file lands under ftpRoot, and for rep2 on channel "2" it lands in a
 * bucket under s3Root. setUp writes a 150000-byte recording with fixed random bytes and a 5000 ms
 * duration into the IQ-Connect folder and grants the permissions Home asks for. home stores the
 * user and channel, opens Home, completes Dexter's permission screen and waits for the upload
 * settings. upload then opens the recording's menu, picks Upload and confirms. Further tests cover
 * an S3 failure and bad host, port and file cases.
 */
package helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.karumi.dexter.DexterActivity;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.activity.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import testsupport.Robo;
import utils.SharedHelper;

/** A recording's Upload on Home goes through UploadService (FTP: onDone, S3: UploadImage). */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * tearDown deletes this file, and one test deletes it earlier.
     */
    private File recording;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        Robo.forgetS3Transfers();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO);
        File folder = new File(Environment.getExternalStorageDirectory(), "IQ-Connect");
        folder.mkdirs();
        recording = new File(folder, "clip.mp4");
        byte[] bytes = new byte[150000];
        // A fixed seed gives the same bytes on every run; storedCopy compares the uploaded copy
        // against them.
        new Random(4).nextBytes(bytes);
        Files.write(recording.toPath(), bytes);
        // Registers a 5000 ms duration for the recording's path.
        ShadowMediaMetadataRetriever.addMetadata(recording.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
    }

    @After
    public void tearDown() {
        backend.stop();
        recording.delete();
    }

    private HomeActivity home(String user, String channel) {
        SharedHelper.putKey(app, "UserID", user);
        SharedHelper.putKey(app, "ChannelID", channel);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Builds the DexterActivity from the intent Home started, so Home's permission request
        // completes.
        Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The upload settings are ready once the "UploadService" key is non-empty.
        Robo.until("upload settings", () -> !SharedHelper.getKey(app, "UploadService").isEmpty());
        return home;
    }

    /** The recording's options, Upload, then Yes in the question dialog. */
    private void upload(HomeActivity home) {
        RecyclerView videos = home.findViewById(R.id.VideoList);
        // Measuring and laying out the list at 1080×400 makes the RecyclerView create its view
        // holders; without a layout, findViewHolderForAdapterPosition(0) gives null.
        videos.measure(0, 0);
        videos.layout(0, 0, 1080, 400);
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewOptions).performClick();
        // The options popup opens in its own window, which is the last one in the window list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = find(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Clicks every item whose text equals the upload label.
            if (app.getString(R.string.home_menu_upload).equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
            }
        }
        // Presses Yes in the question dialog and runs the posts it causes.
        ShadowDialog.getLatestDialog().findViewById(R.id.andex_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup menu's list in its window. */
    private ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The loop condition checks for ViewGroup, so a view that is not a group and not a
        // ListView returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The one file in the folder, once it is as long as the recording; its bytes must equal the recording's. */
    private File storedCopy(File folder) throws Exception {
        byte[] want = Files.readAllBytes(recording.toPath());
        // Polls until the folder holds exactly one file as long as the recording. A read that
        // fails while the file is still being written counts as not ready yet.
        Robo.until("the recording in " + folder, () -> {
            File[] files = folder.listFiles();
            try {
                return files != null && files.length == 1 && Files.readAllBytes(files[0].toPath()).length == want.length;
            } catch (Exception e) {
                return false;
            }
        });
        File copy = folder.listFiles()[0];
        assertArrayEquals(want, Files.readAllBytes(copy.toPath()));
        return copy;
    }

    @Test
    public void ftpChannelSendsTheRecordingWithOnDone() throws Exception {
        upload(home("rep1", "1"));
        assertEquals("Uploading...", ShadowToast.getTextOfLatestToast());
        // The FTP copy goes under the channel id and then the user id.
        File copy = storedCopy(new File(backend.ftpRoot, "1/rep1"));
        // The name is the user id, two two-digit fields and a four-digit field, then three
        // two-digit fields, and the .mp4 extension.
        assertTrue(copy.getName(), copy.getName().matches("rep1_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
    }

    @Test
    public void s3ChannelSendsTheRecordingWithUploadImage() throws Exception {
        upload(home("rep2", "2"));
        // Advances the looper's clock 600 ms before polling for the bucket.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Exactly one bucket folder has to exist under s3Root before the copy is searched for
        // inside it.
        Robo.until("a bucket", () -> backend.s3Root.listFiles().length == 1);
        File copy = storedCopy(new File(backend.s3Root.listFiles()[0], "2/rep2"));
        assertTrue(copy.getName(), copy.getName().matches("rep2_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        Robo.until("completed toast", () -> "File Upload Completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void s3FailureIsToldAndEndsTheProgressNotification() throws Exception {
        HomeActivity home = home("rep2", "2");
        // The backend is stopped before Upload, so the S3 transfer fails; tearDown calls stop
        // again.
        backend.stop();
        upload(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Robo.until("failure toast", () -> ShadowToast.showedToast("File Upload Failed"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is left, and it no longer carries the ongoing flag.
        assertEquals(1, shown.size());
        assertEquals(0, shown.get(0).flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void badHostBadPortAndGoneRecordingAreReported() throws Exception {
        HomeActivity home = home("rep1", "1");
        // The stored values are kept so each case can break one setting and then restore it.
        String host = SharedHelper.getKey(app, "FIP");
        String port = SharedHelper.getKey(app, "Fport");

        // the server's cipher texts swapped: the host decrypts to digits only, the port to "127.0.0.1"
        SharedHelper.putKey(app, "FIP", port);
        upload(home);
        assertEquals("Host Error", ShadowToast.getTextOfLatestToast());

        SharedHelper.putKey(app, "FIP", host);
        // The port is set to the host's value, which gives the port error.
        SharedHelper.putKey(app, "Fport", host);
        upload(home);
        assertEquals("Port Error", ShadowToast.getTextOfLatestToast());

        SharedHelper.putKey(app, "Fport", port);
        // With valid settings and the recording gone, the toast names the missing path and the FTP
        // root stays empty.
        recording.delete();
        upload(home);
        assertEquals(app.getString(R.string.file_not_found, recording.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.ftpRoot.listFiles().length);
    }
}
