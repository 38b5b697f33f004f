package net.gotev.uploadservice.observer.request;

import android.content.Context;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;

/**
 * Stand-in for the upload library's observer callbacks: the members FileUploadActivity implements.
 * FTPUploadRequest reports to its Context when that Context implements this interface, on the main
 * thread; onCompletedWhileNotObserving instead of the others when that activity is already gone.
 */
public interface RequestObserverDelegate {

    void onProgress(Context context, UploadInfo uploadInfo);

    void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

    void onError(Context context, UploadInfo uploadInfo, Throwable exception);

    void onCompleted(Context context, UploadInfo uploadInfo);

    void onCompletedWhileNotObserving();
}
