/*
 * Lists the payment types of a request with the request payment row layout, naming each in English
 * or Arabic according to the current app language.
 */
package com.talnevex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.R;

import java.util.List;

/**
 * The Adapter that showing the Payment Types of a request
 */
public class RequestPaymentAdapter extends BaseAdapter {


    Context context;
    List<PaymentType> mpaymentList;

    /**
     * Constructor
     *
     * @param context
     * @param _paymentList
     */
    public RequestPaymentAdapter(Context context, List<PaymentType> _paymentList) {
        this.context = context;
        // The given list is stored as is and indexed by position in getItem and getView, so
        // positions run from 0 to getCount minus one.
        mpaymentList = _paymentList;

    }

    @Override
    public int getCount() {
        return mpaymentList.size();
    }

    @Override
    public Object getItem(int i) {
        return mpaymentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        if (row == null) {
            // Recycled rows are kept; only a null convertView makes the adapter inflate a new row.
            row = LayoutInflater.from(context).inflate(R.layout.request_payment_row, viewGroup, false);
        }
        TextView tvPaymentText = (TextView) row.findViewById(R.id.tvPaymentText);
        // Only the "en" language shows Payment_typeName_En; all others show Payment_typeName_Ar.
        if (LanguageHelper.getCurrentLanguage(context).equals("en")) {
            tvPaymentText.setText(mpaymentList.get(position).Payment_typeName_En);
        } else {
            tvPaymentText.setText(mpaymentList.get(position).Payment_typeName_Ar);
        }
        return row;
    }
}
