package fcm;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Notification helpers of the upload screens.
 */
public class NotificationUtils2 {

    /**
     * Cancels every notification the app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
