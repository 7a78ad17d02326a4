/*
 * Renders reservation history rows, each showing the trip's start and end date and address plus a
 * status label mapped from the reservation's status code to a localized string. Rows are recycled
 * when the list view passes one back, and all five text fields are looked up on each call.
 */
package com.talnevex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevex.client.Model.ReservationModel;
import com.talnevex.client.R;

import java.util.List;

/**
 * The Adapter that showing the Reservation history
 */
public class ReservationAdapter extends BaseAdapter {


    Context context;
    List<ReservationModel> mReservationList;

    /**
     * Constructor
     *
     * @param context
     * @param _ReservationList
     */
    public ReservationAdapter(Context context, List<ReservationModel> _ReservationList) {
        this.context = context;
        // The list is kept by reference and read on every draw, so it must be non-null.
        mReservationList = _ReservationList;

    }

    @Override
    public int getCount() {
        return mReservationList.size();
    }

    @Override
    public Object getItem(int i) {
        return mReservationList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        if (row == null) {
            // Inflated only when no row is recycled; the four date and address texts are rewritten
            // on every call, so they never show a previous reservation.
            row = LayoutInflater.from(context).inflate(R.layout.row_reservation_history, viewGroup, false);
        }
        TextView tvTripStartDate = (TextView) row.findViewById(R.id.tvTripStartDate);
        TextView tvTripSatartAddress = (TextView) row.findViewById(R.id.tvTripSatartAddress);

        TextView tvTripEndDate = (TextView) row.findViewById(R.id.tvTripEndDate);
        TextView tvTripEndAddress = (TextView) row.findViewById(R.id.tvTripEndAddress);
        TextView tvReservationStatus = (TextView) row.findViewById(R.id.tvReservationStatus);
        // Dates are shown exactly as the model stores them, with no formatting here.
        tvTripStartDate.setText(mReservationList.get(position).startDateTime);
        tvTripSatartAddress.setText(mReservationList.get(position).startPlaceAddress);


        tvTripEndDate.setText(mReservationList.get(position).EndDateTime);
        tvTripEndAddress.setText(mReservationList.get(position).endPlaceAddress);
        // A status outside these sets no text, so a reused row keeps the status text it showed before.
        if (mReservationList.get(position).resrvation_status == ReservationModel.PENDING) {
            // Status codes compare by value against the model's constants; for example a PENDING
            // reservation shows the pending string in the app's current locale.
            tvReservationStatus.setText(context.getString(R.string.pending));
        } else if (mReservationList.get(position).resrvation_status == ReservationModel.ACCEPTED) {
            tvReservationStatus.setText(context.getString(R.string.accepted));
        } else if (mReservationList.get(position).resrvation_status == ReservationModel.REJECTED) {
            tvReservationStatus.setText(context.getString(R.string.rejected));

        } else if (mReservationList.get(position).resrvation_status == ReservationModel.STARTED) {
            tvReservationStatus.setText(context.getString(R.string.started));

        } else if (mReservationList.get(position).resrvation_status == ReservationModel.ENDED) {
            tvReservationStatus.setText(context.getString(R.string.ended));

        }
        return row;
    }
}
