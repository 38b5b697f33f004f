package com.live.lcam.stream.reporterlite.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.live.lcam.stream.reporterlite.SinchService.SinchService;

import helper.UploadService;

import net.gotev.uploadservice.data.UploadNotificationConfig;

/**
 * Superclass of the screens that use the calling service. Each screen binds SinchService through the
 * application context, so the service and its client outlive the screen that started them; once
 * bound, the service's interface is kept for all screens and onServiceConnected() is called.
 */
public class BaseActivity extends AppCompatActivity implements ServiceConnection {

    private static SinchService.SinchServiceInterface mSinchServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplicationContext().bindService(new Intent(this, SinchService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (iBinder instanceof SinchService.SinchServiceInterface) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (componentName != null && SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = null;
        }
    }

    /**
     * Called once the SinchService interface is available to this screen.
     */
    protected void onServiceConnected() {
    }

    public static SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    /**
     * The notification settings of an FTP upload. It needs no Context of this activity, since
     * UploadService is created with new and never attached.
     */
    public UploadNotificationConfig getNotificationConfig(String uploadId, int titleRes) {
        return new UploadNotificationConfig(UploadService.NOTIFICATION_CHANNEL_ID, titleRes);
    }
}
