/*
 * A base class for Robolectric screen tests. Before each test it reopens the ButterKnife and
 * Dexter statics, starts a fresh Backend and publishes its base URL as the system property
 * "reporter.baseUrl". After each test it stops the backend and resets the statics again. The
 * helpers run the main looper, search view trees, answer the latest dialog, click popup entries
 * and walk the navigation drawer; call settle after a click so the work it posted runs.
 */
package testsupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import butterknife.internal.DebouncingOnClickListener;

import com.karumi.dexter.Dexter;
import com.live.lcam.stream.reporterlite.*;
import com.live.lcam.stream.reporterlite.activity.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.*;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.SharedHelper;

/** Base of the home and account screens' tests: the backend replacement, drawer, dialogs, popups. */
public abstract class ScreenTest {

    protected Backend backend;
    /**
     * JUnit creates a new instance for each test method, so this field holds that test's
     * application.
     */
    protected Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // This reset also runs here, not only in stopBackend, so the statics are open whatever ran
        // before this test.
        clearStatics();
        backend = Backend.start(0, 0);
        // The property is set only once the backend is running, so app code that reads it must run
        // after this method.
        System.setProperty("reporter.baseUrl", backend.baseUrl());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        clearStatics();
    }

    /** ButterKnife's click gate and Dexter's open request, which an ended test may leave shut. */
    private static void clearStatics() throws Exception {
        // These are private static fields, so setAccessible is needed and the target is null; a
        // renamed field throws NoSuchFieldException and fails setup.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
    }

    /** Stores key, value, key, value... as the app's SharedHelper does. */
    protected void store(String... keysAndValues) {
        // The values are read in pairs: store("a", "1", "b", "2") makes two puts, and an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            SharedHelper.putKey(app, keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    public static void settle() {
        // This advances the main looper's clock by 100 ms and runs the tasks due in that span;
        // tasks delayed by longer need another call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static View find(View view, Predicate<View> match) {
        // A depth-first search that tests the view before its children, so it returns the first
        // match in pre-order, or null.
        View found = match.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), match);
        }
        return found;
    }

    public static boolean shows(View view, String text) {
        // The match is on the whole text, compared by characters, so styled text still matches but
        // a substring does not.
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }

    public static String opened(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen; it fails with an exception when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    public static void answer(String input, boolean positive) {
        // A null input leaves the dialog's text field as it is.
        if (input != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.andex_edit)).setText(input);
        }
        ShadowDialog.getLatestDialog().findViewById(positive ? R.id.andex_positive : R.id.andex_negative).performClick();
        settle();
    }

    public static void clickPopupItem(String title) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is the most recently added one, taken here as the open popup; every
        // item whose text equals the title gets clicked.
        ListView list = (ListView) find(windows.get(windows.size() - 1), v -> v instanceof ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
    }

    /** Each drawer item (LogOut after asking) and, with back, Back open their screen and finish this one. */
    public static void checkDrawer(Supplier<? extends Activity> launch, boolean back) {
        // The two arrays are parallel: names[i] is expected to open screens[i].
        String[] names = {"Profile", "Message", "Change Password", "Contact Us", "Report a Bug", "LogOut", "Back"};
        Class<?>[] screens = {ProfileActivity.class, AddPresetMessageFragment.class, PassResetActivity.class,
                AboutUs.class, ContactUs.class, SignInActivity.class, HomeActivity.class};
        for (int i = 0; i < (back ? 7 : 6); i++) {
            // Each round launches a new activity, because every item finishes the one it was
            // clicked in.
            Activity activity = launch.get();
            RecyclerView list = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
            // Back (i == 6) clicks no row. Scrolling binds the row first, since
            // findViewHolderForAdapterPosition gives null for positions that are not bound.
            for (int item = 0; i < 6 && item < list.getAdapter().getItemCount(); item++) {
                list.scrollToPosition(item);
                settle();
                View row = list.findViewHolderForAdapterPosition(item).itemView;
                if (shows(row, names[i])) {
                    row.performClick();
                    settle();
                }
            }
            // LogOut asks first, so the activity must still be open until the dialog is confirmed,
            // after which isFirstRun must be true.
            if (i == 5) {
                assertFalse(activity.isFinishing());
                answer(null, true);
                assertTrue(activity.getSharedPreferences("PREFERENCE", 0).getBoolean("isFirstRun", false));
            } else if (i == 6) {
                activity.onBackPressed();
            }
            // peekNextStartedActivity leaves the intent in place for opened() on the next line;
            // only LogOut expects exactly FLAG_ACTIVITY_CLEAR_TOP.
            assertEquals(i == 5 ? Intent.FLAG_ACTIVITY_CLEAR_TOP : 0, shadowOf(activity).peekNextStartedActivity().getFlags());
            assertEquals(names[i], screens[i].getName(), opened(activity));
            assertTrue(activity.isFinishing());
        }
    }
}
