package com.live.lcam.stream.reporterlite.events;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.live.lcam.stream.reporterlite.FileUploadActivity;

/**
 * The actions of the upload notification (FileUploadActivity.retryNotification): clear cancels the
 * notification; retry cancels it and opens the upload screen, where the files can be sent again.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    public static final String ACTION_RETRY = "com.live.lcam.stream.reporterlite.ACTION_RETRY";
    public static final String ACTION_CLEAR = "com.live.lcam.stream.reporterlite.ACTION_CLEAR";

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ACTION_CLEAR.equals(intent.getAction())) {
            notificationManager.cancel(notificationId);
        } else if (ACTION_RETRY.equals(intent.getAction())) {
            notificationManager.cancel(notificationId);
            Intent upload = new Intent(context, FileUploadActivity.class);
            upload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(upload);
        }
    }
}
