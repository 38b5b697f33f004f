/*
 * Declares the same two callbacks as FTPUploadCallbacks: one with an int progress value, then one
 * with no arguments.
 */
package interfaces;

public interface S3ServiceCallbacks {
    void UpdateUploadProgress(int progress);

    void UploadNext();
}
