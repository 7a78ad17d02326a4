/*
 * Shows the reservations stored in the local database as a list, with a back button that closes
 * the screen. onCreate applies the language setting and inflates the layout, then initComponents
 * reads every reservation once, wires the views and chooses between the list and the empty-list
 * text.
 */
package com.talnevex.client;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Model.ReservationModel;
import com.talnevex.client.adapter.ReservationAdapter;

import java.util.List;

public class ReservationActivity extends AppCompatActivity {
    List<ReservationModel> mReservationList;
    ListView lvReservation;
    TextView tvEmptyList;

    ReservationAdapter mReservationAdapter;

    Button btn_back;
    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it sets is already in place when the layout is
        // inflated.
        LanguageHelper.init_Language(this, false);
        setContentView(R.layout.activity_reservation_history);
        initComponents();
    }

    private void initComponents() {
        db = new DatabaseHandler(getApplicationContext());
        // The list is read once, at creation, and is never reloaded, so reservations added while
        // this screen is open appear only when it is created again.
        mReservationList = db.getAllReservations();
        tvEmptyList = (TextView) findViewById(R.id.tvEmptyList);
        lvReservation = (ListView) findViewById(R.id.lvReservation);
        btn_back = (Button) findViewById(R.id.btn_Reservation_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only a null result shows the empty-list text; a non-null list with zero entries still
        // shows the ListView, just with no rows.
        if (mReservationList != null) {
            tvEmptyList.setVisibility(View.GONE);
            lvReservation.setVisibility(View.VISIBLE);
            mReservationAdapter = new ReservationAdapter(ReservationActivity.this, mReservationList);
            lvReservation.setAdapter(mReservationAdapter);
            mReservationAdapter.notifyDataSetChanged();
        } else {
            tvEmptyList.setVisibility(View.VISIBLE);
            lvReservation.setVisibility(View.GONE);
        }
    }
}
