package net.gotev.uploadservice.data;

/**
 * Stand-in for the upload library's notification settings (the value returned by the lambda given to
 * FTPUploadRequest.setNotificationConfig): called members only, written from the app's callers.
 * The title is kept as a string resource id and resolved with the uploader's own (application)
 * Context, so whoever builds the config needs no Context of its own.
 */
public class UploadNotificationConfig {

    private final String notificationChannelId;
    private final int titleRes;

    /**
     * @param notificationChannelId the channel the upload's notification is posted on (created if missing)
     * @param titleRes              string resource id of the notification's title
     */
    public UploadNotificationConfig(String notificationChannelId, int titleRes) {
        this.notificationChannelId = notificationChannelId;
        this.titleRes = titleRes;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
