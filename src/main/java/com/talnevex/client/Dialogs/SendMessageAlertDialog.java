/*
 * Shows a borderless dialog with a message field and a Send button. On click, the send listener
 * runs while the field still holds its text, so it can read that text through getMessage, and then
 * the dialog closes.
 */
package com.talnevex.client.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.talnevex.client.R;

/**
 * A text field and a Send button. Send runs the listener, which can read getMessage, then
 * dismisses.
 */
public class SendMessageAlertDialog extends AlertDialog implements View.OnClickListener {
    private EditText etMessage;
    /**
     * May be null; Send then only dismisses.
     */
    private View.OnClickListener onSendClickListener;

    public SendMessageAlertDialog(Context context, View.OnClickListener onSendClickListener) {
        super(context);
        this.onSendClickListener = onSendClickListener;
    }

    /**
     * Replaces the constructor's listener. It is read at click time, so it may be set before or
     * after show.
     */
    public void setOnSendButtonClickedListener(View.OnClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate and setContentView, because a window feature cannot be
        // requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_message);
        etMessage = (EditText) findViewById(R.id.etMessage);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        // lets the text field take focus and show the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onClick(View view) {
        // Runs before dismiss, so the listener can still read etMessage.
        if (onSendClickListener != null)
            onSendClickListener.onClick(view);
        dismiss();
    }

    /**
     * Only valid after onCreate has run. Before that etMessage is null.
     */
    public String getMessage() {
        return etMessage.getText().toString();
    }
}
