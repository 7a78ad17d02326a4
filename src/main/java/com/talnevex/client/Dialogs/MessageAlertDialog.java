/*
 * Shows a message with OK and Reply buttons. Reply reveals a text field and a Send button. Send
 * runs the caller's listener and then dismisses the dialog. The caller reads the typed text with
 * getRepliedMessage, normally from inside that listener.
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
import android.widget.TextView;

import com.talnevex.client.R;

public class MessageAlertDialog extends AlertDialog implements View.OnClickListener {
    private Button btnOk, btnReply, btnSend;
    private TextView tvMessage;
    private EditText etReply;
    private String message;


    /**
     * May be null. In that case Send only dismisses the dialog.
     */
    private View.OnClickListener onSendClickListener;

    public MessageAlertDialog(Context context, String message, View.OnClickListener onSendClickListener) {
        super(context);
        this.onSendClickListener = onSendClickListener;
        this.message = message;
    }

    public void setOnSendButtonClickedListener(View.OnClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message_alert);

        // Not cancelable, so back does not close it; only OK or Send does.
        setCancelable(false);
        initializeViews();
        setData();
        // lets the reply field take focus and show the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }


    private void initializeViews() {
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        etReply = (EditText) findViewById(R.id.etReply);

        btnOk = (Button) findViewById(R.id.btnOk);
        btnReply = (Button) findViewById(R.id.btnReply);
        btnSend = (Button) findViewById(R.id.btnSend);

        btnOk.setOnClickListener(this);
        btnReply.setOnClickListener(this);
        btnSend.setOnClickListener(this);

    }

    private void setData() {
        tvMessage.setText(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                dismiss();
                break;
            case R.id.btnReply:
                // Reply swaps itself for the input field and Send. There is no way back to the
                // first layout.
                btnReply.setVisibility(View.GONE);
                etReply.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
                break;
            case R.id.btnSend:
                if (onSendClickListener != null)
                    onSendClickListener.onClick(view);
                dismiss();
                break;
        }

    }

    /**
     * etReply is bound in onCreate, so this works only after the dialog has been shown.
     */
    public String getRepliedMessage() {
        return etReply.getText().toString();
    }
}
