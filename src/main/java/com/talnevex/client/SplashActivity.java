/*
 * Shows a splash layout for two seconds and then sends the user to one of three screens, based on
 * saved state. A Handler posts one delayed Runnable, which reads the stored Info record and the
 * saved password preference. It then starts the language, confirm or main screen and finishes
 * itself in every branch, so pressing back never returns here.
 */
package com.talnevex.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.Info;

public class SplashActivity extends Activity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread in onCreate, so this database work
                // runs on that thread once the delay has passed.
                DatabaseHandler db = new DatabaseHandler(SplashActivity.this);
                Info i = db.getInfo();
                // No saved password means no completed login: the stored Info is wiped through
                // clearInfo and setup restarts at language selection, whatever the record held.
                if (SharedPrefHelper.getSharedString(getApplicationContext(), "password").length() == 0) {
                    db.clearInfo(i);
                    Intent intent = new Intent(getApplicationContext(), LanguageActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // With a password saved, the route follows Info: an empty number goes back to
                    // language selection, a number with an empty code goes to ConfirmActivity, and
                    // both present go to MainActivity.
                    if (i.getNumber().length() == 0) {
                        Intent intent = new Intent(getApplicationContext(), LanguageActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (i.get_code().length() == 0) {
                        Intent intent = new Intent(getApplicationContext(), ConfirmActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, 2000L);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a splash left within the 2 s opens nothing
        handler.removeCallbacksAndMessages(null);
    }
}
