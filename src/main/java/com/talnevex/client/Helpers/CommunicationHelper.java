/*
 * Starts a phone call to a given number from an activity.
 */
package com.talnevex.client.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CommunicationHelper {

    /**
     * Dials the number directly; needs the CALL_PHONE permission.
     */
    public void callDriver(Activity activity, String phone) {
        // A null phone yields the URI "tel:null".
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }
}
