/*
 * Wraps SendMessageAlertDialog in a DialogFragment. Its send listener reads the typed text and,
 * when it is not empty, sends it to the accepted driver through HubCalls.
 */
package com.talnevex.client.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.Helpers.HubHelpers.HubCalls;

/**
 * Lets the rider write a message to the accepted driver and sends it over the hub.
 */
public class SendNewMessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener needs dialog to read the message, so the dialog is built with a null
        // listener and given the real one right after.
        final SendMessageAlertDialog dialog = new SendMessageAlertDialog(getActivity(), null);
        dialog.setOnSendButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = dialog.getMessage();
                // Only exactly empty text is skipped; text of spaces alone is still sent.
                // AppStateContext.acceptedDriver must be set by now, or reading its id throws a
                // NullPointerException.
                if (!message.equals(""))
                    HubCalls.ClientSendMessage(getActivity(), AppStateContext.acceptedDriver.id, message);
            }
        });
        // Dismissing the dialog also removes this fragment.
        return dialog;
    }
}
