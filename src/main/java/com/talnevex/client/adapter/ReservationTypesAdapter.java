/*
 * Fills a spinner with reservation types, reusing the payment spinner row layout and its text
 * view, and labels each type in English or Arabic by the current app language.
 */
package com.talnevex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Model.ReservatioinType;
import com.talnevex.client.R;

import java.util.List;

/**
 * The Adapter that showing the Reservation Types
 */
public class ReservationTypesAdapter extends BaseAdapter {


    Context context;
    List<ReservatioinType> mReservTypeList;

    /**
     * Constructor
     * @param context
     *            the Context
     * @param _ReservTypeList
     *            the Reservation Type List
     */
    public ReservationTypesAdapter(Context context,  List<ReservatioinType> _ReservTypeList) {
        this.context = context;
        // The caller's list is kept, not copied, and must be non-null since getCount reads its
        // size.
        mReservTypeList = _ReservTypeList;

    }

    @Override
    public int getCount() {
        return mReservTypeList.size();
    }

    @Override
    public Object getItem(int i) {
        return mReservTypeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they carry no meaning beyond the row's place in the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        if (row == null) {
            // Layout row_sp_payment is shared with the payment adapter, which is why the label is
            // found as tvPaymentText.
            row = LayoutInflater.from(context).inflate(R.layout.row_sp_payment, viewGroup, false);
        }
        TextView tvPaymentText = (TextView) row.findViewById(R.id.tvPaymentText);
        // Any language other than "en" shows the Arabic type name.
        if (LanguageHelper.getCurrentLanguage(context).equals("en")) {
            tvPaymentText.setText(mReservTypeList.get(position).ReservatioinTypeName_En);
        } else {
            tvPaymentText.setText(mReservTypeList.get(position).ReservatioinTypeName_Ar);
        }
        return row;
    }
}
