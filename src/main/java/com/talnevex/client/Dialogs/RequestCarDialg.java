/*
 * Collects a car reservation as a dialog: start and end place, start date and time, payment type
 * and reservation type. newInstance stores the payment list and preselected index in the
 * arguments, onCreate turns them into spinner adapters, and onCreateView binds the views and
 * routes their clicks and touches back to this class. The map icons start PickAddressMapActivity
 * for a result on the host activity, so that activity must push the chosen address and coordinates
 * back through the public setters. Request checks that a date was picked, then a time, then that
 * the time is at least two hours ahead, and then hands a ReservationModel to the listener without
 * dismissing.
 */
package com.talnevex.client.Dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.Model.ReservatioinType;
import com.talnevex.client.Model.ReservationModel;
import com.talnevex.client.PickAddressMapActivity;
import com.talnevex.client.R;
import com.talnevex.client.adapter.PaymentAdapter;
import com.talnevex.client.adapter.ReservationTypesAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RequestCarDialg extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Tag value set on the time button once a time is picked.
     */
    final int BtnTagSet = 1;
    ImageView pic_map_endPlace, pic_map_stPlace;
    Button btn_startTime, btn_startDate;
    /**
     * Captured once in onAttach from the current clock and used only as the pickers' initial
     * values; picked values do not update them.
     */
    int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Holds the moment of attaching; checkIfTimeAfter2hours measures from it, so time spent in the
     * open dialog is not counted.
     */
    Calendar c;
    /**
     * Stays null until a date is picked, and onClick uses that null as the "no date chosen"
     * signal; when set it reads yyyy-MM-dd.
     */
    String startDate;
    EditText edt_startPlace, edt_endPlace;
    PaymentAdapter paymentAdapter;
    List<String> callTypeList;
    List<PaymentType> paymentList;
    /**
     * Without a listener the Request button does nothing at all, not even the input checks.
     */
    public OnclickRequestListner onClickRequestListener;
    TextView tvEstimatedDistance;
    Context mcontext;
    Spinner spPaymentTypes, spReservationTypes;
    /**
     * Start coordinates begin at 0 but onCreate replaces them with the client's current
     * coordinates.
     */
    public Double
            strtPlacelongitude = new Double(0),
            strtPlaceLatitude = new Double(0);
    /**
     * End coordinates stay 0 until the host calls the setters; pickEndPlace sends them to the map
     * as the starting point.
     */
    Double
            endPlacelongitude = new Double(0),
            endPlaceLatitude = new Double(0);
    int selectedPaymentPosition;
    List<ReservatioinType> mReservTypeList;
    ReservationTypesAdapter mReservationTypeAdapter;

    /**
     * Creates the dialog with the available payment types and the index of the preselected one.
     */
    public static RequestCarDialg newInstance(List<PaymentType> plist, int selectedPayment) {

        Bundle args = new Bundle();
        // kept in the arguments, so that a dialog the system recreates has them again
        args.putSerializable("paymentList", new ArrayList<PaymentType>(plist));
        args.putInt("selectedPayment", selectedPayment);
        RequestCarDialg f = new RequestCarDialg();
        f.setArguments(args);
        return f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the EditText go on handling the touch itself after it has been made
        // focusable.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        return false;
    }

    public void setOnclickRequestListner(OnclickRequestListner _OnclickRequestListner) {
        onClickRequestListener = _OnclickRequestListner;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the pickers and later cast to Activity, so the dialog must be attached to an
        // Activity that handles the map results.
        mcontext = activity;
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps no longer close the dialog; only the Cancel button does.
        setCancelable(false);//modle dialg
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
        callTypeList = new ArrayList<String>();

        mReservTypeList = AppConfig.getReservationTypeList();
        // Safe as a List because newInstance always stores an ArrayList under this key.
        paymentList = (List<PaymentType>) getArguments().getSerializable("paymentList");
        selectedPaymentPosition = getArguments().getInt("selectedPayment");
        paymentAdapter = new PaymentAdapter(getActivity(), paymentList);
        mReservationTypeAdapter = new ReservationTypesAdapter(getActivity(), mReservTypeList);
        // Defaults the start point to the client's stored position, matching the address put in
        // the start field in onCreateView.
        strtPlaceLatitude = AppStateContext.getInstance(getActivity()).clientCoordinates.getLatitude();
        strtPlacelongitude = AppStateContext.getInstance(getActivity()).clientCoordinates.getLongitude();
    }

    /**
     * Touches the view, so this and setEndPlaceAddress and setEstimatedDistanceTime only work
     * after onCreateView has set the fields.
     */
    public void setStartPlaceAddress(String address) {
        edt_startPlace.setText(address);
    }

    public void setEndPlaceAddress(String address) {
        edt_endPlace.setText(address);
    }


    public void setStrtPlaceLatitude(Double Latitude) {
        strtPlaceLatitude = Latitude;

    }

    public void setStrtPlacelongitude(Double longitude) {
        strtPlacelongitude = longitude;

    }

    public void setEndPlaceLatitude(Double Latitude) {
        endPlaceLatitude = Latitude;

    }

    public void setEndPlacelongitude(Double longitude) {
        endPlacelongitude = longitude;

    }

    public void setEstimatedDistanceTime(String DisTimeStr) {
        tvEstimatedDistance.setText(DisTimeStr);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.request_car_dialog, container, false);
        Button btnRequest = (Button) v.findViewById(R.id.btnRequest);
        tvEstimatedDistance = (TextView) v.findViewById(R.id.tvEstimatedDistance);
        spPaymentTypes = (Spinner) v.findViewById(R.id.spPaymentTypes);
        spPaymentTypes.setAdapter(paymentAdapter);
        spReservationTypes = (Spinner) v.findViewById(R.id.spReservationTypes);
        spReservationTypes.setAdapter(mReservationTypeAdapter);
        // Selects by position, so selectedPaymentPosition must be below the payment list size.
        spPaymentTypes.setSelection(selectedPaymentPosition);
        btnRequest.setOnClickListener(RequestCarDialg.this);
        Button cancelResr = (Button) v.findViewById(R.id.cancelResr);
        cancelResr.setOnClickListener(RequestCarDialg.this);
        pic_map_stPlace = (ImageView) v.findViewById(R.id.pic_map_stPlace);

        edt_startPlace = (EditText) v.findViewById(R.id.edt_startPlace);
        edt_startPlace.setOnTouchListener(RequestCarDialg.this);
        // Prefills the start field with the client's stored address; the end field starts empty.
        edt_startPlace.setText(AppStateContext.getInstance(getActivity()).clientAddress);
        pic_map_stPlace.setOnClickListener(RequestCarDialg.this);
        pic_map_endPlace = (ImageView) v.findViewById(R.id.pic_map_endPlace);
        edt_endPlace = (EditText) v.findViewById(R.id.edt_endPlace);
        edt_endPlace.setOnTouchListener(RequestCarDialg.this);
        edt_endPlace.setText("");
        pic_map_endPlace.setOnClickListener(RequestCarDialg.this);
        btn_startTime = (Button) v.findViewById(R.id.tv_startTime);
        btn_startDate = (Button) v.findViewById(R.id.tv_startDate);
        btn_startTime.setOnClickListener(RequestCarDialg.this);
        btn_startDate.setOnClickListener(RequestCarDialg.this);


        return v;
    }

    /**
     * pick startDate
     */
    private void pickStartDate() {
        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(mcontext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Display Selected date in textbox
                        btn_startDate.setText(dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year);
                        // The month is zero-based, hence +1; month and day are padded. For
                        // example, day 5 of month index 2 gives year-03-05.
                        startDate = year + "-" + addLeftzer0(""+(monthOfYear + 1)) + "-" + addLeftzer0(""+dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        dpd.show();
    }


    /**
     * pick start time
     */
    private void PickStartTime() {
        // Launch Time Picker Dialog
        TimePickerDialog tpd = new TimePickerDialog(mcontext,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Display Selected time in textbox
                        btn_startTime.setText(addLeftzer0(hourOfDay+"") + ":" + addLeftzer0(minute+"")+":00");
                        // The tag, not the text, is what onClick checks to know a time was picked.
                        btn_startTime.setTag(BtnTagSet);
                    }
                }, mHour, mMinute, false);
        tpd.show();

    }

    private void pickEndPlace() {
        Intent i = new Intent(mcontext, PickAddressMapActivity.class);
        Bundle b = new Bundle();
        // PlaceKey and the request code both say which end is being picked; the end point uses the
        // keys elatitude and elongitude.
        b.putInt("PlaceKey", AppConfig.REQUIST_END_ADDRES_CODE);
        b.putDouble("elatitude", endPlaceLatitude);
        b.putDouble("elongitude", endPlacelongitude);
        i.putExtras(b);
        ((Activity) mcontext).startActivityForResult(i, AppConfig.REQUIST_END_ADDRES_CODE);

    }

    private void pickStartPlace() {

        Intent i = new Intent(mcontext, PickAddressMapActivity.class);
        Bundle b = new Bundle();
        // The start point uses slatitude and slongitude, unlike the end point's keys.
        b.putInt("PlaceKey", AppConfig.REQUIST_START_ADDRES_CODE);
        b.putDouble("slatitude", strtPlaceLatitude);
        b.putDouble("slongitude", strtPlacelongitude);
        i.putExtras(b);
        ((Activity) mcontext).startActivityForResult(i, AppConfig.REQUIST_START_ADDRES_CODE);

    }


    /**
     * Parses the combined date and time and subtracts the attach time in c. Whole hours come from
     * integer division, so a gap of 1 h 59 min gives 1 and fails, while 2 h 0 min passes. A time
     * in the past gives a negative count, and a parse failure leaves ok false; both reject the
     * request.
     */
    public boolean checkIfTimeAfter2hours(String selectedPageTime) {
        boolean ok = false;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date_cr = simpleDateFormat.parse(selectedPageTime);
            Date curTime = c.getTime();
            long diff = date_cr.getTime() - curTime.getTime();
            long diffHours = diff / (60 * 60 * 1000) ;
            if (diffHours >= 2) {
                ok = true;
            }


        } catch (Exception e) {
        }

        return ok;
    }

    /**
     * Pads a single digit with a leading zero, e.g. 6 becomes 06.
     *
     * @param dt
     * @return the two-digit form
     */
    private String addLeftzer0(String dt) {
        // Only one-character strings get padded; longer or empty strings come back unchanged.
        if (dt.length() ==1) {
            dt = "0".concat(dt);
        }
        return dt;
    }


    @Override
    public void onClick(View v) {
        // The ids differ, so each click runs at most one of these branches.
        if (v.getId() == R.id.pic_map_stPlace) {
            pickStartPlace();
        }

        if (v.getId() == R.id.pic_map_endPlace) {
            pickEndPlace();
        }

        if (v.getId() == R.id.tv_startTime) {
            PickStartTime();
        }
        if (v.getId() == R.id.tv_startDate) {
            pickStartDate();
        }
        if (v.getId() == R.id.btnRequest) {

            if (onClickRequestListener != null) {
                // Date is checked before time, so a user missing both sees only the date message
                // first.
                if (startDate == null) {
                    Toast.makeText(mcontext, mcontext.getString(R.string.choose_st_date), Toast.LENGTH_LONG).show();
                    return;
                }
                if (btn_startTime.getTag()==null) {
                    Toast.makeText(mcontext, mcontext.getString(R.string.choose_st_time), Toast.LENGTH_LONG).show();
                    return;
                }


                // Joined with a space to match the parser's pattern; the model below gets a T
                // between date and time instead.
                boolean ok = checkIfTimeAfter2hours(startDate+" "+btn_startTime.getText().toString());
                if (!ok) {
                    Toast.makeText(mcontext, mcontext.getString(R.string.choose_time_after_two_hours), Toast.LENGTH_LONG).show();
                    return;
                }
                // Built with id 0 and PENDING status; the spinners' selected items are cast to
                // their model types to read the ids.
                ReservationModel reservationModel = new ReservationModel(0, strtPlaceLatitude, strtPlacelongitude, endPlaceLatitude, endPlacelongitude,
                        edt_startPlace.getText().toString(), edt_endPlace.getText().toString(), startDate+"T"+btn_startTime.getText().toString(), "", ReservationModel.PENDING,
                        ((PaymentType) spPaymentTypes.getSelectedItem()).Payment_typId, AppStateContext.clientCountryId, ((ReservatioinType) spReservationTypes.getSelectedItem()).ReservatioinTypeId);
                onClickRequestListener.onClick(reservationModel);

            }

        }
        if (v.getId() == R.id.cancelResr) {
            dismiss();

        }
    }


    /**
     * onclick Requestltener
     */
    public interface OnclickRequestListner {
        void onClick(ReservationModel _r);
    }

}
