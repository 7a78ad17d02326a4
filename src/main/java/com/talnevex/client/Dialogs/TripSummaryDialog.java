/*
 * Shows a finished trip's addresses, cost, distance, promotions, credit and payable cash in a
 * titleless, non-cancelable dialog. The constructor stores the strings and onCreate puts them into
 * the layout unchanged. The OK button, the only way the UI offers to close it, first calls the
 * optional listener and then dismisses.
 */
package com.talnevex.client.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talnevex.client.R;

public class TripSummaryDialog extends AlertDialog implements View.OnClickListener {

	private View.OnClickListener onClickListener;
	String start_addres,end_addres,_trip_cost,distance_km,last_promotion,substracted_credit,current_promotion,paybal_cash;
	public TripSummaryDialog(Context context,String startAddress,String endAddress,String tripCost,String distanceKm,String lastPromotion,String substractedCredit,String currentPromotion,String payableCash) {
		super(context);
		start_addres=startAddress;
		end_addres=endAddress;
		_trip_cost=tripCost;
		distance_km=distanceKm;
		last_promotion=lastPromotion;
		substracted_credit=substractedCredit;
		current_promotion=currentPromotion;
		paybal_cash=payableCash;
	}
	/**
	 * Optional; without it OK only closes the dialog.
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this stays ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_summary_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.thank_background);
		// Back presses and outside taps are ignored, leaving OK as the way out.
		setCancelable(false);
		
		TextView tvStartAddress=(TextView)findViewById(R.id.tvStartAddress);
		TextView tvEndAddress=(TextView)findViewById(R.id.tvEndAddress);
		TextView tvTripCost=(TextView)findViewById(R.id.tvTripCost);
		TextView tvDistance=(TextView)findViewById(R.id.tvDistance);
		TextView tvlastPromotion=(TextView)findViewById(R.id.tvlastPromotion);
		TextView tvSubstractedCredit=(TextView)findViewById(R.id.tvSubstractedCredit);
		TextView tvCurrentPromotion=(TextView)findViewById(R.id.tvCurrentPromotion);
		TextView tvPaybalCash=(TextView)findViewById(R.id.tvPaybalCash);
		
		tvStartAddress.setText(start_addres);
		tvEndAddress.setText(end_addres);
		tvTripCost.setText(_trip_cost);
		tvDistance.setText(distance_km);
		tvlastPromotion.setText(last_promotion);
		tvSubstractedCredit.setText(substracted_credit);
		tvCurrentPromotion.setText(current_promotion);
		tvPaybalCash.setText(paybal_cash);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// The listener runs before dismiss and receives the OK button as its view.
			if (onClickListener != null)
				onClickListener.onClick(v);
			dismiss();
			break;
		}
	}
}
