package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that other threads (the backend's answers, the stand-ins' threads) post back to
 * the main looper.
 */
public final class Robo {

    private Robo() {
    }

    /** Runs the main looper's due tasks until the condition holds; fails after 20 s. */
    public static void until(String what, BooleanSupplier condition) {
        until(what, 20000, condition);
    }

    public static void until(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The AWS transfer utility keeps its database and status updater in statics bound to the first
     * test's application; each test's application starts them afresh, as a new process would.
     */
    public static void forgetS3Transfers() throws ReflectiveOperationException {
        String pkg = "com.amazonaws.mobileconnectors.s3.transferutility.";
        for (String[] field : new String[][]{{"TransferStatusUpdater", "transferStatusUpdater"},
                {"TransferStatusUpdater", "dbUtil"}, {"TransferDBUtil", "transferDBBase"}}) {
            Field f = Class.forName(pkg + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
