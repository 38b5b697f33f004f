/*
 * Exercises the file upload screen end to end against a local Backend that serves upload settings,
 * an FTP root and an S3 root on disk. setUp starts the backend, points the app at it through a
 * system property, grants permissions, and clears the screen's static path list and the S3
 * transfer records. It also routes binds of MyS3Service to a service the test created, so its
 * onStartCommand can be driven by hand. open stores the user and channel, lets Home load the
 * upload settings, then builds the screen. pick, click and list feed files in and lay out the
 * rows, and the byte-matching helpers find the files on the server whatever names they were stored
 * under.
 */
package com.live.lcam.stream.reporterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.live.lcam.stream.reporterlite.activity.HomeActivity;
import com.live.lcam.stream.reporterlite.aws.MyS3Service;
import com.karumi.dexter.DexterActivity;

import droidninja.filepicker.FilePickerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testsupport.Robo;
import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class FileUploadActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Backend backend;
    private MyS3Service service;
    /**
     * The single Robolectric application used for preferences, started activities and services,
     * bindings and the notification manager below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        // Set before any screen is built, so the app's requests go to the backend started for this
        // test.
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO);
        // The path list is static, so without clearing it, files picked in an earlier test would
        // still be listed here.
        FileUploadActivity.MyfilePaths.clear();
        // Earlier tests' transfer records would otherwise count in the upload transfer check of
        // removingAFileNotYetSentKeepsTheFirstFilesS3Transfer.
        Robo.forgetS3Transfers();
        // the screen binds MyS3Service on start: the host hands over the running service's binder
        service = Robolectric.buildService(MyS3Service.class).create().get();
        // Every bind to this component name now receives this one service's binder, so the screen
        // and the test act on the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyS3Service.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in as the sign-in screen stores it, lets Home fetch the upload settings, opens the file screen. */
    private ActivityController<FileUploadActivity> open(String user, String channel) {
        SharedHelper.putKey(app, "UserID", user);
        SharedHelper.putKey(app, "ChannelID", channel);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The intent Home started next is built as a DexterActivity and run. Only after that does
        // the test wait for UploadService to be stored.
        Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // UploadService stays empty until the settings answer has been stored, so the file screen
        // built next finds the channel's settings in place.
        Robo.until("upload settings", () -> !SharedHelper.getKey(app, "UploadService").isEmpty());
        return Robolectric.buildActivity(FileUploadActivity.class).setup();
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The content is seeded from the name's hash, so a name always gives the same bytes and
        // different names almost surely differ. sameBytes relies on this to find a file on the
        // server under any stored name.
        new Random(name.hashCode()).nextBytes(bytes);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Add opens the picker; the picker's answer is delivered back as SELECTED_PHOTOS. */
    private void pick(FileUploadActivity activity, File... files) {
        click(activity, R.id.add_file);
        // This intent both proves that Add opened FilePickerActivity and is the request that
        // receiveResult must answer.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        // Lets the work posted by the result run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and lets ButterKnife's click debouncing re-enable (it posts that to the main looper). */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.request_items);
        // measure(0, 0) is an UNSPECIFIED spec. The 1080x1920 layout that follows makes the
        // adapter bind its rows, so findViewHolderForAdapterPosition can find them.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Lays the list out one row high, so the rows scrolled out of it are recycled. */
    private RecyclerView oneRow(RecyclerView rv, int height) {
        // Both specs are EXACTLY, so the list is exactly one row high and only the row at the
        // scroll position stays attached.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        return rv;
    }

    /** Runs the first upload the screen starts MyS3Service with, as the device would. */
    private void startFirstS3Upload() {
        // Started-service intents come back oldest first, and the loop skips the ones that lack
        // the upload extra.
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.hasExtra("transferOperation")) { // the bind's intent
            start = shadowOf(app).getNextStartedService();
        }
        // Start id 1, as for the first start the service gets; the service then runs the transfer
        // described by the intent's extras.
        service.onStartCommand(start, 0, 1);
    }

    private String text(RecyclerView rv, int row, int id) {
        // The row must be bound, so call this after list or oneRow; an unbound row has no view
        // holder and this throws.
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private List<File> stored(File root) throws Exception {
        // try-with-resources closes the walk's directory handles. Only regular files are kept, so
        // folders the server created are not counted.
        try (Stream<java.nio.file.Path> s = Files.walk(root.toPath())) {
            return s.map(java.nio.file.Path::toFile).filter(File::isFile).collect(Collectors.toList());
        }
    }

    /** The server file with the same bytes as the local one, or null. */
    private File sameBytes(File root, File local) throws Exception {
        // Content is compared rather than names, because the server stores files under generated
        // names. The first match in walk order is returned.
        byte[] want = Files.readAllBytes(local.toPath());
        for (File f : stored(root)) {
            if (java.util.Arrays.equals(want, Files.readAllBytes(f.toPath()))) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void pickedFilesAreListedFifthRefusedAndRemoveDropsOne() throws Exception {
        FileUploadActivity activity = open("rep1", "1").get();
        // Four files fill the list to the four-item limit that the second Add runs into below.
        File[] files = {file("a.jpg", 2048), file("b.mp4", 5000), file("c.png", 100), file("d.jpg", 1024)};
        pick(activity, files);
        RecyclerView rv = list(activity);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("/a.jpg", text(rv, 0, R.id.file_path));
        // 2048 bytes shows as 2 KB and 5000 bytes as 4 KB, so the size is rounded down: 5000 /
        // 1024 is about 4.88, shown as 4.
        assertEquals("Size :- 2 KB", text(rv, 0, R.id.file_size));
        assertEquals("/b.mp4", text(rv, 1, R.id.file_path));
        assertEquals("Size :- 4 KB", text(rv, 1, R.id.file_size));

        click(activity, R.id.add_file);
        assertEquals("Cannot select more than 4 items", ShadowToast.getTextOfLatestToast());
        // A refused Add must not open the picker at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Removing row 1 (b.mp4) shifts c.png from row 2 to row 1. The list is laid out again so
        // the rows are rebound.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeMyFile).performClick();
        rv = list(activity);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("/c.png", text(rv, 1, R.id.file_path));
    }

    @Test
    public void uploadWithNoFileAsksForOne() {
        FileUploadActivity activity = open("rep1", "1").get();
        activity.findViewById(R.id.upload).performClick();
        assertEquals("Add a file to Upload!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ftpUploadsEveryListedFileToChannelUserFolder() throws Exception {
        FileUploadActivity activity = open("rep1", "1").get();
        // Files of very different sizes. Each must land once in ftpRoot/1/rep1, that is, the
        // channel folder and then the user folder.
        File[] files = {file("one.jpg", 3000), file("two.mp4", 70000), file("three.png", 10)};
        pick(activity, files);
        activity.findViewById(R.id.upload).performClick();
        assertEquals("Uploading...", ShadowToast.getTextOfLatestToast());
        // The list is emptied as soon as the upload starts, before any transfer has finished.
        assertEquals(0, list(activity).getAdapter().getItemCount());

        File folder = new File(backend.ftpRoot, "1/rep1");
        for (File f : files) {
            // An error while a file is still being written counts as not there yet, so the wait
            // goes on.
            Robo.until(f.getName() + " on the FTP server", () -> {
                try {
                    return sameBytes(folder, f) != null;
                } catch (Exception e) {
                    return false;
                }
            });
            // ext runs from the first dot and keeps it, for example ".jpg" for one.jpg. The
            // pattern escapes that dot with the backslash before it.
            String ext = f.getName().substring(f.getName().indexOf('.'));
            String name = sameBytes(folder, f).getName();
            // The stored name is the user, an underscore, a date group of 2-2-4 digits, a time
            // group of 2-2-2-3 digits and the original extension, for example
            // rep1_dd-dd-dddd_dd-dd-dd-ddd.jpg.
            assertTrue(name, name.matches("rep1_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d-\\d{3}\\" + ext));
        }
        // Exactly three files in the whole FTP root means nothing was sent twice or to another
        // folder.
        assertEquals(3, stored(backend.ftpRoot).size());
    }

    @Test
    public void s3UploadsTheFilesOneAfterAnotherThroughMyS3Service() throws Exception {
        FileUploadActivity activity = open("rep2", "2").get();
        // the SDK drops progress sent before MyS3Service sets its listener: the first file is large
        // enough that its transfer outlasts that moment, the second's row may miss its progress
        File[] files = {file("first.mp4", 4000000), file("second.jpg", 4000)};
        pick(activity, files);
        activity.findViewById(R.id.upload).performClick();

        // Run each start as the device would; the second may start only once the first is stored.
        int[] started = {0};
        Robo.until("both objects in the S3 folder", () -> {
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null && start.hasExtra("transferOperation")) { // not the bind's intent
                try {
                    if (started[0] == 1) {
                        // When the second start arrives, the first file must already be on the
                        // server, which proves the uploads run one after another.
                        assertTrue("first stored before the second starts", sameBytes(backend.s3Root, files[0]) != null);
                    }
                    // The file extra must equal the picked File, so starts come in the order the
                    // files were picked.
                    assertEquals(files[started[0]], start.getSerializableExtra("file"));
                } catch (Exception e) {
                    // Checked exceptions from sameBytes fail the test here instead of being read
                    // as not ready yet.
                    throw new AssertionError(e);
                }
                // The pre-increment gives start ids 1 and then 2 and moves the index to the next
                // file.
                service.onStartCommand(start, 0, ++started[0]);
            }
            try {
                return started[0] == 2 && sameBytes(backend.s3Root, files[1]) != null;
            } catch (Exception e) {
                return false;
            }
        });
        for (File f : files) {
            String key = backend.s3Root.toPath().relativize(sameBytes(backend.s3Root, f).toPath()).toString();
            String ext = f.getName().substring(f.getName().indexOf('.'));
            // A key may carry a prefix, but it must end in channel 2, user rep2 and the same
            // generated name form that the FTP test checks.
            assertTrue(key, key.matches(".*2/rep2/rep2_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d-\\d{3}\\" + ext));
        }
        // Both the row's percentage text and its progress bar must reach 100.
        Robo.until("first row's progress at 100%", () -> "100%".equals(text(list(activity), 0, R.id.txtPercentage)));
        assertEquals(100, ((ProgressBar) list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progressBar)).getProgress());
        // Searches every posted notification for one whose title is the upload_completed string.
        Robo.until("completed notification", () -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (activity.getString(R.string.upload_completed).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void rowReboundToAFileWithNoProgressShowsNone() throws Exception {
        FileUploadActivity activity = open("rep2", "2").get();
        pick(activity, file("first.mp4", 4000000), file("b.jpg", 10), file("c.jpg", 10));
        RecyclerView rv = list(activity);
        // The height of the first laid-out row, so oneRow shows exactly one row.
        int height = rv.getChildAt(0).getHeight();
        rv.setItemViewCacheSize(0); // a row that leaves goes to the pool at once, as in a long list
        activity.findViewById(R.id.upload).performClick();
        startFirstS3Upload();
        // Each check lays the list out one row high at row 0, which is then the only attached row.
        Robo.until("first row at 100%", () -> "100%".equals(text(oneRow(rv, height), 0, R.id.txtPercentage)));
        // Scrolling to 2 and then to 1 detaches row 0. With no view cache, its view goes straight
        // to the pool and is then bound for row 1.
        rv.scrollToPosition(2);
        oneRow(rv, height).scrollToPosition(1);
        oneRow(rv, height); // row 1 gets the first row's view
        // A row bound for a file with no progress must reset both its text and its bar rather than
        // keep row 0's 100%.
        assertEquals("", text(rv, 1, R.id.txtPercentage));
        assertEquals(0, ((ProgressBar) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void removingAFileNotYetSentKeepsTheFirstFilesS3Transfer() throws Exception {
        FileUploadActivity activity = open("rep2", "2").get();
        pick(activity, file("a.jpg", 10), file("b.jpg", 10));
        backend.stop(); // the SDK drops a completed transfer's record: this one stays unfinished
        activity.findViewById(R.id.upload).performClick();
        startFirstS3Upload();
        // Removing b.jpg, which was never started, must leave a.jpg's record. Exactly one upload
        // transfer remains.
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeMyFile).performClick();
        assertEquals(1, FileUploadActivity.transferUtility.getTransfersWithType(TransferType.UPLOAD).size());
    }

    @Test
    public void failedS3UploadIsTold() throws Exception {
        FileUploadActivity activity = open("rep2", "2").get();
        pick(activity, file("a.jpg", 10));
        // With the backend stopped, the S3 transfer cannot reach its endpoint and ends in the
        // failure toast.
        backend.stop();
        activity.findViewById(R.id.upload).performClick();
        startFirstS3Upload();
        Robo.until("failure toast", () -> ShadowToast.showedToast("File Upload Failed"));
    }

    @Test
    public void s3ServiceRestartedWithoutIntentOrOperationKeepsRunning() {
        // Both a null intent, as a sticky restart delivers, and an intent without
        // transferOperation must return START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(app, MyS3Service.class), 0, 2));
    }

    @Test
    public void badHostBadPortAndMissingFileAreReportedAndNothingIsSent() throws Exception {
        ActivityController<FileUploadActivity> controller = open("rep1", "1");
        String host = SharedHelper.getKey(app, "FIP");
        String port = SharedHelper.getKey(app, "Fport");
        // gone.jpg is never written, so it names a missing file.
        File gone = new File(tmp.getRoot(), "gone.jpg");

        // the server's cipher texts swapped: the host decrypts to digits only, the port to "127.0.0.1"
        SharedHelper.putKey(app, "FIP", port);
        // Pause and resume put the changed keys into effect for the next upload.
        controller.pause().resume();
        pick(controller.get(), file("x.jpg", 10));
        controller.get().findViewById(R.id.upload).performClick();
        assertEquals("Host Error", ShadowToast.getTextOfLatestToast());

        SharedHelper.putKey(app, "FIP", host);
        // The host is restored and the port is given the host's text, which is not a number.
        SharedHelper.putKey(app, "Fport", host);
        controller.pause().resume();
        controller.get().findViewById(R.id.upload).performClick();
        assertEquals("Port Error", ShadowToast.getTextOfLatestToast());

        SharedHelper.putKey(app, "Fport", port);
        controller.pause().resume();
        // The missing file is listed and must be reported by its path through the file_not_found
        // string.
        pick(controller.get(), gone);
        controller.get().findViewById(R.id.upload).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.file_not_found, gone)));
        // None of the three failed attempts put a file on the FTP server.
        assertTrue(stored(backend.ftpRoot).isEmpty());
    }

    @Test
    public void openingClearsNotificationsAndItsActionsReachTheReceiver() throws Exception {
        ActivityController<FileUploadActivity> controller = open("rep1", "1");
        // Paused first, so the notification posted below is already showing when the screen
        // resumes and clears it.
        FileUploadActivity activity = controller.pause().get();
        notifications.notify(7, new Notification.Builder(app, "ReporterPro").setSmallIcon(R.drawable.iq_logo).build());
        controller.resume();
        assertEquals(0, shadowOf(notifications).size());

        // The notification must carry two actions: action 0 starts FileUploadActivity and action 1
        // removes notification 42.
        activity.retryNotification("Upload failed", "a.jpg", new Intent(activity, FileUploadActivity.class), 42);
        Notification shown = shadowOf(notifications).getNotification(42);
        assertEquals(2, shown.actions.length);
        shown.actions[0].actionIntent.send();
        // Sending the PendingIntent is delivered through the main looper, so it is idled before
        // the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent retry = shadowOf(app).getNextStartedActivity();
        assertEquals(FileUploadActivity.class.getName(), retry.getComponent().getClassName());

        // Posted again, so the second action is tried on a notification that is showing.
        activity.retryNotification("Upload failed", "a.jpg", new Intent(activity, FileUploadActivity.class), 42);
        shadowOf(notifications).getNotification(42).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(42));
    }

    @Test
    public void pushMessagesAreToldOnlyWhileResumedAndOnce() {
        ActivityController<FileUploadActivity> controller = open("rep1", "1");
        // Counts the toasts with every opened screen listening. Pausing the file screen must take
        // away exactly one, and resuming must bring it back.
        int resumed = pushToasts();
        controller.pause();
        assertEquals(resumed - 1, pushToasts());
        controller.resume();
        assertEquals(resumed, pushToasts());
    }

    /** The toasts one push message brings up in the open screens. */
    private int pushToasts() {
        int before = ShadowToast.shownToastCount();
        // sendBroadcastSync runs the local receivers before it returns, so the toast count can be
        // read at once.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("pushNotification").putExtra("message", "hi"));
        return ShadowToast.shownToastCount() - before;
    }

    @Test
    public void ftpScreenUnbindsMyS3ServiceWhenStopped() {
        ActivityController<FileUploadActivity> controller = open("rep1", "1");
        // Idles first, so a bind posted while the screen started is included in the count.
        shadowOf(Looper.getMainLooper()).idle();
        int bound = shadowOf(app).getBoundServiceConnections().size();
        controller.pause().stop();
        // Stopping the screen must drop exactly one bound connection.
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
    }
}
