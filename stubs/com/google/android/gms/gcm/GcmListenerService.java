// Stands in for Google Play services' GcmListenerService: each start intent's extras are one push.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    /** Like the real service, handles the push on a worker thread and stops when it is done. */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Every start intent is handled as a message here, while Play services also routes deleted
        // and sent messages elsewhere.
        final Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
