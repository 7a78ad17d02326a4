/*
 * Holds the message and title until onCreate, where they fill a custom layout in place of
 * AlertDialog's own. A click on OK reaches onClick, which calls the optional listener and
 * dismisses. ConfirmAlertDialog reuses this layout and onClick.
 */
package com.talnevex.client.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talnevex.client.R;

/**
 * Shows a message, under its title when one is given, with an OK button. It can only be closed
 * with OK.
 */
public class SimpleAlertDialog extends AlertDialog implements View.OnClickListener {
    private View.OnClickListener onClickListener;
    /**
     * Only read in onCreate to fill the views.
     */
    private String message, title;

    public SimpleAlertDialog(Context context, String message, String title) {
        super(context);
        this.message = message;
        this.title = title;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, because a window feature must be requested before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_alert);
        setCancelable(false);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A null or empty title hides the title view, leaving the message at the top.
        if (TextUtils.isEmpty(title))
            tvTitle.setVisibility(View.GONE);
        else
            tvTitle.setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        // The dialog itself is the listener, so subclasses can route other buttons here too and
        // tell them apart by id.
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss; OK dismisses even when no listener is set.
        if (onClickListener != null)
            onClickListener.onClick(view);
        dismiss();
    }
}
