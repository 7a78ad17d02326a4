/*
 * Keeps the app language in the Info record stored through DatabaseHandler, and applies it to an
 * activity's resources and layout direction. The changeLanguage methods only write the stored
 * value. init_Language reads it back, sets the default Locale and the resource configuration, and
 * can force RTL, so a new language takes effect only when init_Language runs again.
 */
package com.talnevex.client.Helpers.LanguageHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Model.Info;

import java.util.Locale;

public class LanguageHelper {
    public static final String ARABIC_LANGUAGE = "ar";
    public static final String ENGLISH_LANGUAGE = "en";
    public static final String URDU_LANGUAGE = "ur";

    /**
     * rtl true sets the RTL layout direction and false sets LTR. Below API 17 it
     * does nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void forceRTLIfSupported(Activity context, boolean rtl) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && rtl) {
            context.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !rtl) {
            context.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

    }

    /**
     * Toggles the stored value: "en" becomes "ar", and any other value, "ur" included, becomes
     * "en".
     */
    public static void changeLanguage(Activity context){
        DatabaseHandler db= new DatabaseHandler(context);

        Info info = db.getInfo();
        if (info.getLang().equals("en")) {
            info.setLang("ar");
            db.updateInfo(info);

        } else {
            info.setLang("en");
            db.updateInfo(info);
        }
    }


    public static String getCurrentLanguage(Context context) {

        DatabaseHandler db = new DatabaseHandler(context);
        Info info = db.getInfo();
        return info.getLang();
    }

    /**
     * Stores newLanguage as given, with no check against the known language constants.
     */
    public static void changeLanguage(Activity context, String newLanguage) {

        DatabaseHandler db = new DatabaseHandler(context);
        Info info = db.getInfo();
            info.setLang(newLanguage);
            db.updateInfo(info);

    }

    /**
     * The RTL check compares the language case-insensitively with "ar" and "ur". With enforceRtl
     * false, or for any other language, the layout direction is left as it is and never reset to
     * LTR here.
     */
    public static void init_Language(Activity context , boolean enforceRtl) {
        DatabaseHandler dbHandler = new DatabaseHandler(context);
        Info info = dbHandler.getInfo();
         String   language = info.getLang();

        Log.v("lang",language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The new configuration goes onto the base context's resources, so strings loaded after
        // this come from the new locale, while views already inflated keep their text.
        context.getBaseContext().getResources().updateConfiguration(
                config, context.getBaseContext().getResources()
                        .getDisplayMetrics());
        //if the language is rtl enforce rtl layout
        if( enforceRtl && ( language.equalsIgnoreCase(ARABIC_LANGUAGE) || language.equalsIgnoreCase(URDU_LANGUAGE))){
            forceRTLIfSupported(context, true);
        }

    }
}
