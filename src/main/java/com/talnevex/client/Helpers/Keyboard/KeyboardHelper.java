/*
 * Hides the soft keyboard through the view that currently has focus in an activity.
 */
package com.talnevex.client.Helpers.Keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void Hide(Context context, Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
