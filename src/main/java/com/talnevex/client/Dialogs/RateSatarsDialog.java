/*
 * Collects two star ratings, one for the driver and one for the car. Send reports both ratings to
 * the send listener, and No Thanks calls the other listener. Either button then dismisses the
 * dialog. Because the dialog cannot be cancelled, those two buttons are the only way to close it.
 */
package com.talnevex.client.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.talnevex.client.R;

public class RateSatarsDialog extends AlertDialog implements View.OnClickListener {
    Context mcontext;
    private RateSatarsDialog.OnclickSendRateListner OnclickSendRateListner;
    private RateSatarsDialog.OnclickNoThanksListner OnclickNoThanksListner;

    RatingBar rbDriver;
    RatingBar rbCar;


    /**
     * Ratings reach this listener as whole numbers; the fractional part is dropped before the
     * call.
     */
    public interface OnclickSendRateListner {
        void onClick(int driverRate, int carRate);
    }

    public interface OnclickNoThanksListner {
        void onClick();
    }


    public void setOnSendRateClickListener(RateSatarsDialog.OnclickSendRateListner l) {
        this.OnclickSendRateListner = l;
    }

    public void setOnNotThanksClickListener(RateSatarsDialog.OnclickNoThanksListner l) {
        this.OnclickNoThanksListner = l;
    }


    public RateSatarsDialog(Context context) {
        super(context);
        mcontext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog_layout);

        // Converts 300dp to pixels for this screen, for example 900 pixels at density 3.0.
        int width_300dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mcontext.getResources().getDisplayMetrics());
        this.getWindow().setLayout(width_300dp, LinearLayout.LayoutParams.WRAP_CONTENT);

        // With back disabled, the user has to choose Send or No Thanks.
        setCancelable(false);
        Button btnSendRate = (Button) findViewById(R.id.btnSendRate);
        Button btn_noThanks = (Button) findViewById(R.id.btn_noThanks);


        rbDriver = (RatingBar) findViewById(R.id.rbDriver);
        rbCar = (RatingBar) findViewById(R.id.rbCar);


        btnSendRate.setOnClickListener(this);
        btn_noThanks.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendRate:
                if (OnclickSendRateListner != null) {
                    // The int cast truncates the float rating. For example, a bar showing 3.5
                    // stars reports 3, and an untouched bar reports whatever rating it holds.
                    int driverRate = (int) rbDriver.getRating();
                    int carRate = (int) rbCar.getRating();

                    OnclickSendRateListner.onClick(driverRate, carRate);
                }
                // Dismisses whether or not a send listener was set.
                dismiss();
                break;
            case R.id.btn_noThanks:
                if (OnclickNoThanksListner != null) {
                    OnclickNoThanksListner.onClick();
                }
                dismiss();
                break;


        }

    }

}
