/*
 * Shows an alert asking the user to turn on location, and the dialog's button opens the system
 * location settings screen.
 */
package com.talnevex.client.Helpers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.R;

public class DialogsHelpers {
    public void showOpenGpsDialog(final Context context){
        SimpleAlertDialog alertDialog=new SimpleAlertDialog(context,context.getString(R.string.open_gps),"");
        alertDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen is started from the same context passed in, with no extra
                // intent flags.
                Intent mintent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(mintent);
            }
        });
        alertDialog.show();

    }

}
