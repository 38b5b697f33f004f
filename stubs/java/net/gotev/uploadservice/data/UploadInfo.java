package net.gotev.uploadservice.data;

/**
 * Stand-in for the upload library's upload state: called members only, written from the app's callers
 * (FileUploadActivity reads the upload id and the progress percent).
 */
public class UploadInfo {

    private final String uploadId;
    private final long uploadedBytes;
    private final long totalBytes;

    public UploadInfo(String uploadId, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getProgressPercent() {
        if (totalBytes <= 0) {
            return 0;
        }
        return (int) (uploadedBytes * 100 / totalBytes);
    }
}
