/*
 * Shows the given PaymentType list in a ListView, 300dp wide, with a bordered background. Tapping
 * a row passes its position to the optional listener and closes the dialog.
 */
package com.talnevex.client.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.R;
import com.talnevex.client.adapter.PaymentDialogAdapter;

import java.util.List;

public class PaymentDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    Context mContext;
    /**
     * Read only in onCreate, where the adapter is built from it. The list must be set up before
     * show() is called.
     */
    List<PaymentType> mpaymentList ;
    PaymentDialogAdapter mPaymentAdapter;

    ListView lvPayment ;

    private OnItemSelectedListner OnItemSelectedListner;

    public PaymentDialog(Context context,List<PaymentType>paymentList) {
        super(context);

        mContext=context;

        mpaymentList=paymentList;

    }

    public void setOnItemClickListener(PaymentDialog.OnItemSelectedListner l) {
        this.OnItemSelectedListner=l;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_dialog_layout);
        setCancelable(true);
        // Converts 300dp to pixels for the current screen density. For example, a density of 2.0
        // gives 600 pixels.
        int width_300dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mContext.getResources().getDisplayMetrics());
        // The window layout is set after setContentView so that it overrides the dialog's default
        // width.
        this.getWindow().setLayout(width_300dp, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.getWindow().setBackgroundDrawableResource(R.drawable.btn_now_border);


        mPaymentAdapter= new PaymentDialogAdapter(mContext,mpaymentList);
        lvPayment = (ListView) findViewById(R.id.lvPayment);
        lvPayment.setAdapter(mPaymentAdapter);
        lvPayment.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (OnItemSelectedListner != null) {
            // The position is the row index in mpaymentList, which lets the caller look up the
            // chosen PaymentType.
            OnItemSelectedListner.onItemSelected(i);
        }
        // Dismisses even when no listener is set.
        dismiss();
    }

    public interface OnItemSelectedListner{
        void onItemSelected(int position);
    }

}
