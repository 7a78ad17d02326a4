/*
 * Builds on SimpleAlertDialog's layout and OK handling. After the parent's onCreate sets the
 * content, this relabels OK and shows No. Both buttons are routed through onClick, which tells
 * them apart by view id.
 */
package com.talnevex.client.Dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talnevex.client.R;

/**
 * A SimpleAlertDialog whose OK button reads Yes, with a No button beside it. Each runs its own
 * listener, then dismisses.
 */
public class ConfirmAlertDialog extends SimpleAlertDialog {
    /**
     * May stay null; No then only dismisses.
     */
    private View.OnClickListener onNoClickListener;

    public ConfirmAlertDialog(Context context, String message, String title) {
        super(context, message, title);
    }

    public void setOnNoButtonClickListener(View.OnClickListener listener) {
        onNoClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: the buttons looked up below exist only once the parent has set the
        // content view.
        super.onCreate(savedInstanceState);
        ((Button) findViewById(R.id.btnOk)).setText(R.string.ui_yes);
        Button btnNo = (Button) findViewById(R.id.btnNo);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNo) {
            if (onNoClickListener != null)
                onNoClickListener.onClick(view);
            dismiss();
        } else
            super.onClick(view);
    }
}
