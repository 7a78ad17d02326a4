/*
 * Loads all stored trips once, when the activity is created, and shows them through
 * HistoryAdapter, or an empty-list message when there are none. The back button just finishes the
 * activity.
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
import com.talnevex.client.Model.Trip;
import com.talnevex.client.adapter.HistoryAdapter;

import java.util.List;

public class HistoryActivity extends AppCompatActivity {
    List<Trip> mTripList;
    ListView lvHistory;
    TextView tvEmptyList;

    HistoryAdapter mHistoryAdapter;

    Button btn_back;
    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageHelper.init_Language(this, false);
        setContentView(R.layout.activity_history);
        initComponents();
    }

    private void initComponents() {
        // Uses the application context, so the handler does not hold on to the activity.
        db = new DatabaseHandler(getApplicationContext());
        // Newest first, and null rather than empty when no trips are stored, hence the check
        // below. The list is not reloaded later, so trips saved after the screen opens appear only
        // when it is created again.
        mTripList = db.getAllTrips();
        tvEmptyList = (TextView) findViewById(R.id.tvEmptyList);
        lvHistory = (ListView) findViewById(R.id.lvHistory);
        btn_back = (Button) findViewById(R.id.btn_History_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Exactly one of the list and the empty-list message is visible.
        if (mTripList != null) {
            tvEmptyList.setVisibility(View.GONE);
            lvHistory.setVisibility(View.VISIBLE);
            mHistoryAdapter = new HistoryAdapter(HistoryActivity.this, mTripList);
            lvHistory.setAdapter(mHistoryAdapter);
            mHistoryAdapter.notifyDataSetChanged();
        } else {
            tvEmptyList.setVisibility(View.VISIBLE);
            lvHistory.setVisibility(View.GONE);
        }
    }
}
