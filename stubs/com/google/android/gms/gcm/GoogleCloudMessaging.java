// Stands in for Google Play services' GoogleCloudMessaging: registration makes a token locally.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private final String packageName;
    private final String instanceId = UUID.randomUUID().toString();

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging(context);
        return instance;
    }

    /**
     * Built locally, whereas Play services' register blocks on the network and may throw
     * IOException.
     */
    public String register(String... senderIds) {
        return packageName + ":" + TextUtils.join(",", senderIds) + ":" + instanceId;
    }
}
