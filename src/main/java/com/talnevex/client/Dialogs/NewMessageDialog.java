/*
 * Holds only the SearchNotification callback type; the fragment adds nothing to DialogFragment.
 */
package com.talnevex.client.Dialogs;

import android.support.v4.app.DialogFragment;

/**
 * A dialog whose host is told through SearchNotification when its positive button is pressed.
 */
public class NewMessageDialog extends DialogFragment {
    public interface SearchNotification {
        void onDialogPositiveClick();
    }
}
