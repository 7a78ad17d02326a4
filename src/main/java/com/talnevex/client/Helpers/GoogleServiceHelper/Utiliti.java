/*
 * Checks by package name whether the maps app and the Play services package are installed. For a
 * missing one it can show a dialog whose Install button opens that package's store page. The
 * checks test presence only, not version or enabled state.
 */
package com.talnevex.client.Helpers.GoogleServiceHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utiliti {
    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean isGoogleMapsInstalled(Context context) {
        return isInstalled(context, GOOGLE_MAPS_PACKAGE);
    }

    public static boolean isGooglePlayServiceInstalled(Context context) {
        return isInstalled(context, PLAY_SERVICES_PACKAGE);
    }

    /**
     * Runs off the main thread, so it shows nothing.
     */
    public static boolean checkPlayServices(Context context) {
        return isGooglePlayServiceInstalled(context);
    }

    public static void showInstallGoogleMapsDialog(Context context) {
        showInstallDialog(context, "Please install Google Maps", GOOGLE_MAPS_PACKAGE);
    }

    public static void showInstallGooglePlayServiceDialog(Context context) {
        showInstallDialog(context, "Please install Google Play services", PLAY_SERVICES_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0, since only existence matters; a missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The button opens the package's page in the store.
     */
    private static void showInstallDialog(final Context context, String message, final String packageName) {
        // There is no cancel button, but the builder's dialogs are cancelable by default, so back
        // closes it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Needs an installed app that handles market: links.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .show();
    }
}
