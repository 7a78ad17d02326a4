/*
 * Shows two custom switches for choosing the app language. Flipping either one stores the new
 * language through LanguageHelper, opens the login screen and closes this one. Both switches share
 * one checked-change listener, which looks only at the new checked state and not at which switch
 * fired.
 */
package com.talnevex.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;

import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Views.MySwitch;

public class LanguageActivity extends Activity implements MySwitch.OnChangeAttemptListener, CompoundButton.OnCheckedChangeListener {
    MySwitch swipToArabic, swipToEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language);
        swipToArabic = (MySwitch) findViewById(R.id.swipToArabic);
        swipToArabic.disableClick();
        swipToArabic.setOnCheckedChangeListener(this);
        swipToEnglish = (MySwitch) findViewById(R.id.swipToEnglish);
        // English is checked before its listener is attached, so this starting state triggers no
        // language change or navigation.
        swipToEnglish.setChecked(true);
        swipToEnglish.disableClick();
        swipToEnglish.setOnCheckedChangeListener(this);
    }

    @Override
    public void onChangeAttempted(boolean isChecked) {
        Log.d("LanguageSwitch", "onChangeAttemped(checked = " + isChecked + ")");
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("LanguageSwitch", "onChechedChanged(checked = " + isChecked + ")");
        // Any switch turning on selects "ar" and any switch turning off selects "en". Both paths
        // then start the login screen and finish this activity, so the user does not come back to
        // it.
        if (isChecked) {
            LanguageHelper.changeLanguage(this, "ar");
            Intent i = new Intent(getApplicationContext(), loginAcitivity.class);
            startActivity(i);
            finish();
        } else {
            LanguageHelper.changeLanguage(this, "en");
            Intent i = new Intent(getApplicationContext(), loginAcitivity.class);
            startActivity(i);
            finish();
        }
    }
}
