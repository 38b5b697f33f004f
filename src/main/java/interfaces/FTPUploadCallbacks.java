/*
 * Declares two callbacks: one receiving an int progress value, one taking no arguments.
 */
package interfaces;

public interface FTPUploadCallbacks {
    void UpdateUploadProgress(int progress);

    void UploadNext();
}
