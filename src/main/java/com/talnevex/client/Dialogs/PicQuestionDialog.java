/*
 * Asks a two-choice question with Now and Later buttons. Each button runs its own optional
 * listener and then closes the dialog. Because the dialog is cancelable, closing it with back runs
 * neither listener.
 */
package com.talnevex.client.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talnevex.client.R;

public class PicQuestionDialog extends AlertDialog implements View.OnClickListener {
    Context mcontext;

    private View.OnClickListener onClickNowListener;
    private View.OnClickListener onClickLaterListener;


    public PicQuestionDialog(Context context) {
        super(context);
        mcontext = context;
    }

    /**
     * The listener gets the clicked button view. Set it before the user can tap, because the field
     * is read at click time.
     */
    public void setOnClickNowListener(View.OnClickListener onClickNowListener) {
        this.onClickNowListener = onClickNowListener;
    }

    public void setOnClickLaterListener(View.OnClickListener onClickLaterListener) {
        this.onClickLaterListener = onClickLaterListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_question_dialog);
        getWindow().setBackgroundDrawableResource(R.drawable.the_button_border);
        setCancelable(true);
        Button btnNow = (Button) findViewById(R.id.btnNow);
        Button btnLater = (Button) findViewById(R.id.btnLater);

        btnNow.setOnClickListener(this);
        btnLater.setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNow:
                // A missing listener is skipped, and the dialog still dismisses.
                if (onClickNowListener != null) {
                    onClickNowListener.onClick(view);
                }
                dismiss();
                break;
            case R.id.btnLater:
                if (onClickLaterListener != null) {
                    onClickLaterListener.onClick(view);
                }
                dismiss();
                break;
        }
    }

}
