/*
 * Reports whether the app currently holds the given permission, returning true only when the check
 * gives PERMISSION_GRANTED.
 */
package com.talnevex.client.Helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class Permissions {

    public static boolean hasPermission(Context context,String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

}
