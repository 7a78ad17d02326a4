/*
 * Binds a list of Trip objects to rows of row_history, one row per trip. Each row shows the start
 * and end time, distance, cost and payable cash through formatted string resources. The list is
 * held by reference, so changes the caller makes appear once the adapter is told its data changed.
 */
package com.talnevex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevex.client.Model.Trip;
import com.talnevex.client.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The Adapter that showing the trip history
 */
public class HistoryAdapter extends BaseAdapter {

    Context context;
    /**
     * Shared with the caller, not copied; getCount reads its size directly.
     */
    List<Trip> mTripList;

    public HistoryAdapter(Context context, List<Trip> _TripList) {
        this.context = context;
        mTripList = _TripList;
    }

    @Override
    public int getCount() {
        return mTripList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTripList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.row_history, viewGroup, false);
        }
        // Every text is set on each call, so a recycled row carries nothing over from the trip it
        // showed before. Numbers go through String.valueOf, with no rounding or locale formatting:
        // a distance of 12.5 shows as 12.5, and 3 shows as 3.0.
        Trip trip = mTripList.get(position);
        ((TextView) row.findViewById(R.id.tvTripStartTime)).setText(context.getString(R.string.ui_trip_start, formatDate(trip.startTime)));
        ((TextView) row.findViewById(R.id.tvTripEndTime)).setText(context.getString(R.string.ui_trip_end, formatDate(trip.endTime)));
        ((TextView) row.findViewById(R.id.tvTripDistance)).setText(context.getString(R.string.ui_trip_distance, String.valueOf(trip.distance)));
        ((TextView) row.findViewById(R.id.tvTripCost)).setText(context.getString(R.string.ui_trip_cost, String.valueOf(trip.cost)));
        ((TextView) row.findViewById(R.id.tvTripCash)).setText(context.getString(R.string.ui_trip_cash, String.valueOf(trip.payableCash)));
        return row;
    }

    // A trip that was started but never ended has no end time.
    private String formatDate(Date date) {
        // Uses the default locale's short date and time style, so the text differs with the device
        // language. A null date gives an empty string.
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }
}
