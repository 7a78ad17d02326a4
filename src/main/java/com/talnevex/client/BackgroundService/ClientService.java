/*
 * Runs the app's long-lived background work as a sticky foreground service. Creating the service
 * sets isRun, takes the AppStateContext singleton and gives it a Handler, then starts a worker
 * thread. That thread builds the HubFactory from the stored access token, calls getTheHub and
 * broadcasts "updateConnection". Each start command re-posts the foreground notification.
 * Destroying the service clears isRun.
 */
package com.talnevex.client.BackgroundService;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.Helpers.BroadCastHelper.BroadcastHelper;
import com.talnevex.client.Helpers.HubHelpers.HubFactory;
import com.talnevex.client.Helpers.NotificationHelper.NotificationHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;

public class ClientService extends Service {

    /**
     * Assigned on the worker thread in doStart, so other threads can read null until that thread
     * has run.
     */
    public static HubFactory mHubFactory;

    public static AppStateContext mAppStateContext;

    public static boolean forceStop = false;
    @Nullable
    private final String TAG = "clientService";
    public static boolean isRun = false;


    @Override
    public void onCreate() {
        doStart();
    }

    private void doStart() {
        Log.v(TAG, "doStart");
        isRun = true;
        mAppStateContext = AppStateContext.getInstance(this);
        // onCreate runs on the main thread, so this Handler is tied to the main looper.
        AppStateContext.handler = new Handler();

        // Hub setup runs off the main thread, so onCreate returns without waiting for it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                mHubFactory = HubFactory.getInstance(ClientService.this, SharedPrefHelper.getSharedString(ClientService.this, "accessToken"));
                mHubFactory.getTheHub();
                BroadcastHelper.sendInform("updateConnection", ClientService.this);
            }
        });
        t.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "start command");
        Notification notification = NotificationHelper.MakeServiceNotification(this);
        // Passes 7 as the notification id. Every start command re-posts the same notification, so
        // repeated starts keep one foreground notification.
        startForeground(7, notification);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; they can only start it.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isRun = false;
    }
}
