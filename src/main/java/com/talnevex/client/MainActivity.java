/*
 * Runs the passenger's main map screen and moves it through the trip states kept in the static
 * AppStateContext: FREE, INCALL, WAITING_DRIVER, WAITING_TRIP, INTRIP and END_TRIP. ClientService
 * shares that state. User taps flow through one onClick switch into HubCalls requests over a
 * SignalR hub. Server events come back as local broadcasts, and the inner Receiver maps each one's
 * method extra to a UI handler, most of which post to the UI thread. setUiState redraws the
 * controls for a state, while getLocationAndAddress, updateMyLocation and downloadCarTypes chain a
 * GPS fix, reverse geocoding and the country's car-type buttons. A one-second timer widens the
 * search in up to four phases, and the HTTP tasks each retry once after refreshing the access
 * token on a 401.
 */
package com.talnevex.client;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.BackgroundService.ClientService;
import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.ConfirmAlertDialog;
import com.talnevex.client.Dialogs.MessageAlertDialog;
import com.talnevex.client.Dialogs.NewMessageDialog;
import com.talnevex.client.Dialogs.PaymentDialog;
import com.talnevex.client.Dialogs.RateSatarsDialog;
import com.talnevex.client.Dialogs.ReasonDialog;
import com.talnevex.client.Dialogs.RequestCarDialg;
import com.talnevex.client.Dialogs.SendMessageAlertDialog;
import com.talnevex.client.Dialogs.SendNewMessageDialog;
import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Dialogs.TripSummaryDialog;
import com.talnevex.client.Fragments.MenuFragment;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.AuthorizationHelper.AuthorizationHelper;
import com.talnevex.client.Helpers.CircleOptionHelper.CircleOptionHelper;
import com.talnevex.client.Helpers.CommunicationHelper;
import com.talnevex.client.Helpers.DialogsHelpers;
import com.talnevex.client.Helpers.GoogleServiceHelper.DistanceAndTimeInterface;
import com.talnevex.client.Helpers.GoogleServiceHelper.DownloadEstimatedDistanceAndTime;
import com.talnevex.client.Helpers.GoogleServiceHelper.Utiliti;
import com.talnevex.client.Helpers.GpsHelper.GPSHelper;
import com.talnevex.client.Helpers.HubHelpers.HubCalls;
import com.talnevex.client.Helpers.HubHelpers.HubFactory;
import com.talnevex.client.Helpers.JsonHelper.CountryHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.LocationAddressHelper.LocationAddressHelper;
import com.talnevex.client.Helpers.MapHelper.marker.BaseMarkerOptions;
import com.talnevex.client.Helpers.MapHelper.marker.CarMarkerOptions;
import com.talnevex.client.Helpers.Permissions;
import com.talnevex.client.Helpers.ProgressDialogHelper.ProgressDialogHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.Car;
import com.talnevex.client.Model.CarType;
import com.talnevex.client.Model.Coordinates;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.Info;
import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.Model.ReservationModel;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.util.TypedValue.COMPLEX_UNIT_SP;

/**
 * Implements OnClickListener so a single onClick switch serves every clickable view bound in
 * BindViewsAndListners. It implements NewMessageDialog.SearchNotification so onDialogPositiveClick
 * can open the send-message dialog.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener,
        NewMessageDialog.SearchNotification
{
    final Activity activity = this;
    /**
     * Index into selectedPaymentCarTypeList of the chosen payment type. It is reset to 0 whenever
     * the car type changes and read by getNextPhase and by the reservation dialog, so it must stay
     * within the current list's bounds.
     */
    public int selectedPaymentPosition = 0;
    /**
     * Side menu added in setUpmyMenu. setUiState and the connection-title updates call into it, so
     * it has to exist before setUiState runs at the end of onCreate.
     */
    public MenuFragment myMenuFragment;
    /**
     * Broadcast receiver
     */
    Receiver mReceiver;
    /**
     * Profile Info
     */
    Info info = null;
    /**
     * DB
     */
    DatabaseHandler db = null;
    /**
     * Google Map
     */
    GoogleMap mMap;
    /**
     * Man Location Marker
     */
    ImageView manMarker;
    /**
     * Radius of marker
     */
    Circle mphaseCircle;

    //Request Car request
    Button btnRequestButton;
    Button btnCancelRequest;
    LinearLayout WaitPopup;

    //Client Response
    FrameLayout ClientResponse;
    /**
     * Shows the driver waiting time as minutes and seconds, in the form updateWaitingTimer
     * produces.
     */
    TextView waiting_Driver_timer;
    ImageView message, btnCancel, btnOrderDone, callDriver;
    TextView lblDriverName, lblDriverPhone, lblDriverCarModel, lblDriverPlateNumber;
    TextView lblDriverWaitingDistance;
    ProgressBar pbDriverIconLoading;
    ImageView ivDriverICon;
    //
    LinearLayout tripCounterLyout;
    TextView lblTripCounter;

    //Reservation
    Button btnReservation;
    /**
     * The car-type button currently drawn as selected. setSelectedCarType restores its unselected
     * look before highlighting the new one, and it is null until the first selection.
     */
    private Button mlastCarType = null;

    //
    RelativeLayout LyoutspPaymentTypes;
    TextView tvPaymentItem;
    /**
     * Payment types allowed for the selected car type, filled by setCarPaymentTypes from
     * AppConfig. It stays null until a car type is chosen, which getNextPhase and
     * showPaymentDialog both check before use.
     */
    List<PaymentType> selectedPaymentCarTypeList;

    //
    ImageView location_icon;
    LinearLayout careTypesLout;
    LinearLayout grpServiceProvider;

    Permissions permissions;
    /**
     * Shared loading dialog: showLoading creates it and cancelLoading closes it. checkOpeningGps
     * also cancels it before showing the open-GPS prompt.
     */
    ProgressDialog dialog;

    //Reservation Dialog
    RequestCarDialg mRequestCarDialg;

    /**
     * Whether the last address lookup produced an address. callCars reads it to choose between
     * starting a search and retrying the lookup. It is written on the caller's thread before the
     * button update is posted.
     */
    boolean shouldRequestButtonEnabled = false;

    /**
     * Order matters here. The layout must be set before setUpmyMenu adds the menu into
     * menuframeContainer and before views are bound. The receiver is registered before the hub
     * task starts, and setUiState runs last so the screen is rebuilt for whatever clientState the
     * shared context already holds, for example when the activity is recreated in the middle of a
     * trip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v("oncreat","done");

        permissions = new Permissions();

        //Database
        db = new DatabaseHandler(getApplicationContext());
        // Profile info is loaded up front because the HTTP tasks use its number to fetch a new
        // access token after a 401.
        info = db.getInfo();

        //Set Language
        LanguageHelper.init_Language(this, false);


        setContentView(R.layout.activity_main);

        //check permissions
        checkPer();

        setUpmyMenu();

        //update pushNotification Key to Server
        new RegisterForPushNotification().execute();

        setUpMapIfNeeded();

        BindViewsAndListners();

        // A first-time call disables the request button and gives it the now text. It stays
        // disabled until an address lookup finishes and enables it.
        setRequestButtonEnabled(true, true);

        registerBroadCastReceiver();


        // Called before the shared handler is replaced and before setUiState reads clientState
        // below.
        AppStateContext.getInstance(this);
        AppStateContext.handler = new Handler();

        //begin the hub connection
        if (!ClientService.isRun)
        {
            new SetupTheHub().execute();
        }

        // Passing true makes the FREE state take a new GPS fix and download car types; the other
        // states redraw their panels from the shared context.
        setUiState(AppStateContext.clientState, true);

        checkOpeningGps();
    }

    /**
     * Asks for fine location first and then coarse, each under its own request code so
     * onRequestPermissionsResult can tell them apart. Only when both are granted does it check
     * whether GPS is on. If GPS is off, it closes any loading dialog before showing the open-GPS
     * prompt.
     */
    private void checkOpeningGps()
    {
        if (Permissions.hasPermission(this, ACCESS_FINE_LOCATION))
        {
            if (Permissions.hasPermission(this, ACCESS_COARSE_LOCATION))
            {

                if (!new GPSHelper(this).isGpsOpened())
                {
                    if (dialog != null)
                    {
                        dialog.cancel();
                    }

                    new DialogsHelpers().showOpenGpsDialog(this);

                }

            }
            else
            {
                requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                        1112);
            }

        }
        else
        {

            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    1111);

        }
    }

    /**
     * Requests contacts, storage and phone-call permissions together under code 1113 when any one
     * of them is missing. onRequestPermissionsResult finishes the activity on denial.
     */
    private void checkPer()
    {
        if (!Permissions.hasPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) ||
                !Permissions.hasPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !Permissions.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !Permissions.hasPermission(MainActivity.this, Manifest.permission.CALL_PHONE))
        {
            requestPermissions(new String[] { Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CALL_PHONE },
                    1113);
        }
    }

    /**
     * Builds and shows the dialog on the UI thread so broadcast handlers and background callbacks
     * can call it. The new dialog replaces whatever the dialog field held.
     */
    private void showLoading(final String message, final boolean cancelable)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog = ProgressDialogHelper.getProgressDialog(MainActivity.this, message, cancelable, false);
                dialog.show();
            }
        });

    }

    /**
     * Cancel Loading Dialog
     */
    private void cancelLoading()
    {
        // Only a dialog that is still showing is cancelled, so calling this when nothing is
        // loading, or calling it twice, has no effect.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.cancel();
                }
            }
        });

    }

    /**
     * Starts an on-demand search from phase 1. The screen switches to the calling panel, the first
     * phase is sent at once, and initCallingTimer then schedules the later phases.
     */
    private void getCars()
    {
        setUiState(AppStateContext.INCALL, false);
        AppStateContext.phaseNumber = 1;
        AppStateContext.IS_RESERVATION_TRIP = false; //it's mean a new trip is requested
        // Must be set before getNextPhase runs, because getNextPhase returns without sending
        // anything unless the state is INCALL.
        AppStateContext.clientState = AppStateContext.INCALL;
        getNextPhase();
        initCallingTimer();
    }

    /**
     * Listens on the local action com.talnevex.client, where every event carries a method extra
     * that Receiver dispatches on. onDestroy removes the registration.
     */
    private void registerBroadCastReceiver()
    {
        mReceiver = new Receiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("com.talnevex.client"));
    }

    /**
     * Must run after setContentView. Every view field set here is later used without a null check,
     * and each clickable view is routed to this activity's onClick.
     */
    public void BindViewsAndListners()
    {

        manMarker = (ImageView) findViewById(R.id.manMarker);

        btnRequestButton = (Button) findViewById(R.id.btnRequestButton);
        btnCancelRequest = (Button) findViewById(R.id.btnCancelRequest);
        btnRequestButton.setOnClickListener(this);
        btnCancelRequest.setOnClickListener(this);

        WaitPopup = (LinearLayout) findViewById(R.id.WaitPopup);

        ClientResponse = (FrameLayout) findViewById(R.id.ClientResponse);
        tripCounterLyout = (LinearLayout) findViewById(R.id.tripCounter);
        lblTripCounter = (TextView) findViewById(R.id.txtTripDistance);
        waiting_Driver_timer = (TextView) findViewById(R.id.waiting_Driver_timer);
        pbDriverIconLoading = (ProgressBar) findViewById(R.id.pbDriverIconLoading);
        lblDriverWaitingDistance = (TextView) findViewById(R.id.lblDriverWaitingDistance);

        lblDriverName = (TextView) findViewById(R.id.lblDriverWaitingName);
        lblDriverPhone = (TextView) findViewById(R.id.lblDriverWatingPhone);
        lblDriverCarModel = (TextView) findViewById(R.id.lblDriverCarModel);
        lblDriverPlateNumber = (TextView) findViewById(R.id.lblDriverCarPlateNumber);
        ivDriverICon = (ImageView) findViewById(R.id.ivDriverICon);

        message = (ImageView) findViewById(R.id.messageDriverICon);
        message.setOnClickListener(this);
        btnCancel = (ImageView) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnOrderDone = (ImageView) findViewById(R.id.btnOrderDone);
        btnOrderDone.setOnClickListener(this);
        callDriver = (ImageView) findViewById(R.id.callDriverICon);
        callDriver.setOnClickListener(this);

        btnReservation = (Button) findViewById(R.id.btnReservation);
        btnReservation.setOnClickListener(this);

        LyoutspPaymentTypes=(RelativeLayout) findViewById(R.id.LyoutspPaymentTypes);
        LyoutspPaymentTypes.setOnClickListener(this);
        tvPaymentItem=(TextView)findViewById(R.id.tvPaymentItem);
        location_icon = (ImageView) findViewById(R.id.location_icon);
        location_icon.setOnClickListener(this);
        careTypesLout=(LinearLayout) activity.findViewById(R.id.grpCarTypes);
        grpServiceProvider=(LinearLayout) activity.findViewById(R.id.grpServiceProvider);
    }

    /**
     * Show the reason dialog to cancel the accepted driver
     */
    private void showCancelDialog()
    {
        // Any fragment still tagged dialog is removed in the same transaction that shows the
        // reason dialog, so only one fragment with that tag is present at a time.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);
        ReasonDialog mReasonDialog = ReasonDialog.newInstance();
        mReasonDialog.setOnclickSendCancelListner(new ReasonDialog.OnclickSendCancelListner()
        {
            @Override
            public void onClick(String Reason)
            {
                // The reason typed by the client is passed to cancelDriver, which sends it along
                // with the accepted driver's id and the current call id.
                cancelDriver(Reason);
            }
        });
        mReasonDialog.show(ft, "dialog");
    }

    private void callDriver()
    {
        // Uses the accepted driver's phone number. The call icon sits in the ClientResponse panel,
        // which setUiState and driverAccept show only once a driver has been accepted.
        new CommunicationHelper().callDriver(this, AppStateContext.acceptedDriver.phoneNumber);
    }

    /**
     * Triggered when client cancels the accepted driver with a reason
     */
    private void cancelDriver(String reason)
    {
        // The loading dialog cannot be cancelled by the user. It stays up until a successCancel or
        // failTocancelWaiting broadcast arrives: the first leads through doCancel to
        // ShowbtnCarTypes or downloadCarTypes, which close it, and the second closes it directly.
        showLoading(getString(R.string.loading), false);
        HubCalls.cancelWaiting(MainActivity.this, AppStateContext.acceptedDriver.id, reason, AppStateContext.CALL_ID);
    }

    /**
     * Return the client to the master state after an order is cancelled or finished
     */
    private void doCancel()
    {
        // Returns to the FREE state and phase 1 and stops the driver waiting timer if one was
        // started. setUiState below redraws the master screen without taking a new GPS fix.
        AppStateContext.clientState = AppStateContext.FREE;
        AppStateContext.phaseNumber = 1;
        if(AppStateContext.waitingDriverTimer != null)
        {
            AppStateContext.waitingDriverTimer.cancel();
        }

        setUiState(AppStateContext.FREE, false);

        // Car types are rebuilt from the cache when it exists and downloaded otherwise. Either
        // path ends in cancelLoading, which closes the loading dialog that callers such as the
        // order-done button and the rating dialog show before calling here.
        if (AppStateContext.mbtnCarTypes == null)
        {
            new downloadCarTypes(AppStateContext.clientCountryId).execute();
        }
        else
        {
            ShowbtnCarTypes();
        }

        goToMyCurentAddress();

        // The background service is stopped and a new hub connection is started from this
        // activity, so the next request runs on a fresh connection.
        if (ClientService.isRun)
            stopService(new Intent(this, ClientService.class));

        new SetupTheHub().execute();

    }

    /**
     * Set Payment types when user changes the car type
     */
    private void setCarPaymentTypes(boolean supportPromotion)
    {
        //select the first payment type
         selectedPaymentPosition = 0;

        // The list depends only on whether the car type supports promotion. Its first entry is
        // shown as the default, so the list must hold at least one entry because get(0) is read
        // directly.
        selectedPaymentCarTypeList = AppConfig.getPaymentList(supportPromotion);

        // English shows the En name and any other language shows the Ar name; the same rule is
        // used wherever payment or car-type names are displayed.
        if (LanguageHelper.getCurrentLanguage(this).equals("en"))
        {
            tvPaymentItem.setText(selectedPaymentCarTypeList.get(0).Payment_typeName_En);
        }
        else
        {
            tvPaymentItem.setText(selectedPaymentCarTypeList.get(0).Payment_typeName_Ar);
        }
    }

    /**
     * Show the reservation dialog if the selected car type supports reservation
     */
    public void showRequestCarDialogIfSupport()
    {
        // Does nothing while no car type has been chosen. A type without reservation support only
        // gets an alert, and no dialog opens.
        if (AppStateContext.mCarType != null)
        {
            if (!AppStateContext.mCarType.hasReservation)
            {
                new SimpleAlertDialog(this, getString(R.string.service_not_support_reserv), "").show();

            }
            else
            {

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null)
                    ft.remove(prev);

                //the client's selected payment type is the default
                 mRequestCarDialg = RequestCarDialg.newInstance(selectedPaymentCarTypeList,selectedPaymentPosition);
                // On confirm, the reservation is stored in the shared context, sent to the server
                // for the selected car type, and the dialog is closed. The Receiver's reservation
                // cases later show whatever outcome is broadcast.
                mRequestCarDialg.setOnclickRequestListner(new RequestCarDialg.OnclickRequestListner()
                {
                    @Override
                    public void onClick(ReservationModel model)
                    {
                        AppStateContext.mLastReservationData = model;
                        HubCalls.ClientSendReservation(MainActivity.this, AppStateContext.mCarType.CarId, model);
                        mRequestCarDialg.dismiss();
                    }
                });
                // The dialog stays referenced in mRequestCarDialg so onActivityResult can fill in
                // the start and end places picked on the map.
                mRequestCarDialg.show(ft, "dialog");
            }
        }
    }


    /**
     * Highlight the selected car type button and update the payment types
     *
     * @param btn
     */
    private void setSelectedCarType(Button btn, CarType selectedCarType)
    {
        // 3 dp converted to pixels for the screen density; on a density of 2.0, for example,
        // applyDimension returns 6.0 and the cast gives 6 px.
        int padding_3dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        // The previously selected button goes back to the unselected style. On the first selection
        // there is no previous button, so this block is skipped.
        if (mlastCarType != null)
        {
            mlastCarType.setBackgroundResource(R.drawable.changed_button_border);
            mlastCarType.setTextSize(COMPLEX_UNIT_SP, 14);
            mlastCarType.setPadding(padding_3dp, padding_3dp, padding_3dp, padding_3dp);
            mlastCarType.setSingleLine(true);
            mlastCarType.setTextColor(Color.BLACK);

        }

        //change the lastCartype
        mlastCarType = btn;

        btn.setBackgroundResource(R.drawable.btn_selected);
        btn.setTextSize(COMPLEX_UNIT_SP, 14);
        btn.setPadding(padding_3dp,padding_3dp,padding_3dp,padding_3dp);
        btn.setSingleLine(true);
        btn.setTextColor(Color.WHITE);

        // Stores the choice in shared state, where getNextPhase, the reservation flow and
        // showButtonsIfReservationTrip read it.
        AppStateContext.mCarType = selectedCarType;

        //Update Current Client Payment types
        setCarPaymentTypes(selectedCarType.SupportPromotion);
    }

    /**
     * The language listener switches language and restarts this activity in a cleared task, so
     * every view is inflated again in the new language.
     */
    private void setUpmyMenu()
    {
        myMenuFragment = MenuFragment.newInstance();
        myMenuFragment.setOnChangeLanguageListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                LanguageHelper.changeLanguage(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();


            }
        });

        myMenuFragment.setOnLogOutListener(new MenuFragment.OnLogOutListner()
        {
            @Override
            public void onLogout()
            {
                showLogOutDialog();
            }
        });
        // The menu is added through the support fragment manager into menuframeContainer, which
        // exists only once the layout has been set.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.menuframeContainer, myMenuFragment, "myCustomMenu");
        transaction.commit();
    }

    /**
     * Logout only starts after confirmation. RequestLogOut first turns push off on the server and
     * calls doLogOut only when the server reports success.
     */
    private void showLogOutDialog()
    {
        ConfirmAlertDialog confirmDialog = new ConfirmAlertDialog(this, getString(R.string.want_logout), "");
        confirmDialog.setOnButtonClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new RequestLogOut().execute("");

            }
        });
        confirmDialog.show();
    }

    private void doLogOut()
    {
      // The local profile is cleared at once. The saved password, access token and push key are
      // wiped, and the hub is stopped, on a worker thread. forceStop is set before the stop, and
      // SetupTheHub clears it again the next time a connection starts.
      db.logout();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SharedPrefHelper.setSharedString(MainActivity.this, "password", "");
                SharedPrefHelper.setSharedString(MainActivity.this, "accessToken", "");
                SharedPrefHelper.setSharedString(MainActivity.this, "push_noti_key", "");
                HubFactory.forceStop = true;
                HubFactory.connection.stop();
                HubFactory.hub = null;
                HubFactory.connection = null;

            }
        }).start();
        // The service is stopped and the login screen is opened as a new task, which removes this
        // activity and anything beneath it from the back stack.
        if (ClientService.isRun)
            stopService(new Intent(this, ClientService.class));
        Intent intent = new Intent(this, loginAcitivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        Log.v("logout","success");

    }

    /**
     * When another user login from different device
     */
    private void secondLogin()
    {
        // Unlike doLogOut, this keeps the saved password, access token and local profile and
        // clears only the push key. Both the search timer and the waiting timer are cancelled so
        // no phase or waiting tick runs after this screen closes.
        AppStateContext.clientState = AppStateContext.FREE;
        AppStateContext.phaseNumber = 1;
        if (AppStateContext.waitingDriverTimer != null)
            AppStateContext.waitingDriverTimer.cancel();
        if (AppStateContext.callingTimer != null)
            AppStateContext.callingTimer.cancel();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SharedPrefHelper.setSharedString(MainActivity.this, "push_noti_key", "");
                HubFactory.forceStop = true;
                HubFactory.connection.stop();
                HubFactory.hub = null;
                HubFactory.connection = null;
            }
        }).start();
        if (ClientService.isRun)
            stopService(new Intent(this, ClientService.class));
        Intent intent = new Intent(this, loginAcitivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * If no cars return from my servers after the 4th phase
     */
    private void resetPhase()
    {
        // Posted to the UI thread because the calling timer invokes it from its own thread once
        // the phase has counted past 4. The car list, phase and state are reset and the camera is
        // recentred on the client.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AppStateContext.carList != null)
                    AppStateContext.carList.clear();
                AppStateContext.phaseNumber = 1;
                AppStateContext.clientState  = AppStateContext.FREE;
                WaitPopup.setVisibility(View.GONE);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                AppStateContext.clientCoordinates.getLatitude(),
                                AppStateContext.clientCoordinates.getLongitude()),
                        AppStateContext.getCameraZoom()));
                String message;
                // Service-provider car types get their own no-provider text; other types get the
                // no-drivers text.
                if (AppStateContext.mCarType.IsServiceProvider)
                    message = getString(R.string.no_service_provider);
                else
                    message = getString(R.string.no_drivers);
                SimpleAlertDialog noServiceDialog = new SimpleAlertDialog(MainActivity.this, message, "");
                noServiceDialog.setOnButtonClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The calling controls stay on screen behind the alert, apart from the
                        // hidden wait popup, until the user dismisses it. Dismissing it restores
                        // the master screen without fetching a new location.
                        setUiState(AppStateContext.FREE,false);

                    }
                });
                noServiceDialog.show();


            }
        });
    }

    /**
     * Update the menu title with the SignalR connection state
     *
     * @param connectionState
     */
    public void updateTitleConnection(ConnectionState connectionState)
    {
        Log.v("dev", "update connection");

        // Connected is the default, so Connected itself and any state not listed below show the
        // connected text. Reconnecting and Connecting share the connecting text.
        String stateMessage = getString(R.string.connected);

        switch (connectionState)
        {
            case Reconnecting:
                stateMessage = getString(R.string.connecting);
                break;
            case Connecting:
                stateMessage = getString(R.string.connecting);
                break;
            case Disconnected:
                stateMessage = getString(R.string.disconnected);
                break;

        }

        if (myMenuFragment != null)
            myMenuFragment.setConnection_title(stateMessage);
    }

    /**
     * Update UI when a driver accepts the request
     */
    private void driverAccept()
    {
        // Switches to the waiting-for-driver panel. Request, reservation, payment and car-type
        // controls are hidden, the map keeps only the accepted driver's car, and the timer text
        // starts at 00:00. Every value shown is read from AppStateContext.acceptedDriver, which
        // must already be set.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                //set up master wait state
                btnRequestButton.setVisibility(View.GONE);
                location_icon.setVisibility(View.GONE);
                btnReservation.setVisibility(View.GONE);
                LyoutspPaymentTypes.setVisibility(View.GONE);
                WaitPopup.setVisibility(View.GONE);
                ClientResponse.setVisibility(View.VISIBLE);
                btnCancelRequest.setVisibility(View.GONE);

                myMenuFragment.setMenu_btnEnabled(false);
                careTypesLout.setVisibility(View.GONE);
                grpServiceProvider.setVisibility(View.GONE);
                // Clears the map first, so the search circle and all other cars disappear.
                removeMarkersExeptAcceptedCar();

                lblDriverName.setText(AppStateContext.acceptedDriver.name);
                lblDriverPhone.setText(AppStateContext.acceptedDriver.phoneNumber);

                TextView tv_driverHere = (TextView) findViewById(R.id.tv_driverHere);
                tv_driverHere.setText(getString(R.string.driverIsComing));

                lblDriverCarModel.setText(AppStateContext.acceptedDriver.carModel);
                lblDriverPlateNumber.setText(AppStateContext.acceptedDriver.carPlateNumber);
                waiting_Driver_timer.setText(" 00:00");
                Log.v("driverid",""+AppStateContext.acceptedDriver.id);

                // Which of cancel and order-done is visible depends on whether this is a
                // reservation trip or a service-provider type.
                showButtonsIfReservationTrip();

            }
        });
    }

    /**
     * Update UI when the driver starts the trip
     */
    private void startTrip()
    {
        // Hides the driver panel and shows the distance counter. Any exception from showing the
        // alert is caught and printed, so the panel change above still stands if the alert fails.
        runOnUiThread(new Runnable()
        {


            @Override
            public void run()
            {

                ClientResponse.setVisibility(View.GONE);
                tripCounterLyout.setVisibility(View.VISIBLE);

                try
                {
                    new SimpleAlertDialog(MainActivity.this, getString(R.string.driver_start_trip), "").show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches a new access token on a worker thread because the request goes over the network,
     * using a fresh DatabaseHandler for the number and the saved password. The return value is not
     * used, so later requests simply read whatever token is stored by then.
     */
    private void getNewAccessToken()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                AuthorizationHelper.getAccessToken(MainActivity.this, new DatabaseHandler(MainActivity.this).getInfo().getNumber(), SharedPrefHelper.getSharedString(MainActivity.this, "password"));
            }
        }).start();
    }

    /**
     * Aborts a search in progress, from the cancel button or after a getPhase error. The phase
     * timer stops, state and phase return to FREE and 1, the map is cleared, and the master
     * controls reappear. careTypesLout is not touched because the calling state never hides it.
     */
    private void cancelCalling()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // callingTimer is created by initCallingTimer, so this path assumes a search has
                // been started.
                AppStateContext.callingTimer.cancel();
                AppStateContext.phaseNumber = 1;
                AppStateContext.clientState = AppStateContext.FREE;
                if (mMap != null)
                    mMap.clear();

                myMenuFragment.setMenu_btnEnabled(true);
                myMenuFragment.setlanguage_btnEnabled(true);
                btnRequestButton.setVisibility(View.VISIBLE);
                btnReservation.setVisibility(View.VISIBLE);
                LyoutspPaymentTypes.setVisibility(View.VISIBLE);
                btnCancelRequest.setVisibility(View.GONE);
                WaitPopup.setVisibility(View.GONE);
                tripCounterLyout.setVisibility(View.GONE);
                ClientResponse.setVisibility(View.GONE);
                lblTripCounter.setText(getString(R.string.okm));
                location_icon.setVisibility(View.VISIBLE);
                grpServiceProvider.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The loading spinner is hidden whether or not a photo has arrived; without a photo, the icon
     * is left unchanged.
     */
    private void setDriverPhoto()
    {
        if (AppStateContext.acceptedDriver != null)
        {
            if (AppStateContext.acceptedDriver.driverPhoto != null)
            {
                pbDriverIconLoading.setVisibility(View.GONE);
                ivDriverICon.setImageBitmap(AppStateContext.acceptedDriver.driverPhoto);
            }
            else
            {
                pbDriverIconLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Arabic uses the _Ar estimate strings and any other language uses the _En ones. The route
     * polyline is added on every call, so repeated calls stack lines until the map is next
     * cleared.
     */
    private void setDriverEstimatedTimeDistance()
    {
        if (LanguageHelper.getCurrentLanguage(this).equals("ar"))
        {
            lblDriverWaitingDistance.setText(getString(R.string.distance_) + " "
                    + AppStateContext.acceptedDriver.estimatedDistance_Ar + "," + getString(R.string.duration) + " "
                    + AppStateContext.acceptedDriver.estimatedTime_Ar);
        }
        else
        {
            lblDriverWaitingDistance.setText(getString(R.string.distance_) + " "
                    +  AppStateContext.acceptedDriver.estimatedDistance_En + "," + getString(R.string.duration) + " "
                    +  AppStateContext.acceptedDriver.estimatedTime_En);
        }

        mMap.addPolyline(AppStateContext.acceptedDriver.lineOptions);
    }

    /**
     * Update UI with new user coordinates while trip
     */
    private void updateDistanceCounter()
    {
        // Skipped when the map could not be set up. Otherwise the camera follows the service's
        // latest GPS position at zoom 12, and the distance label is refreshed.
        if(mMap != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    manMarker.setVisibility(View.VISIBLE);

                    mMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(
                                    new LatLng(ClientService.mAppStateContext.mGpsHelper.Lat, ClientService.mAppStateContext.mGpsHelper.Lng),
                                    12));
                    setDistanceCounter();
                }
            });
        }
    }

    /**
     * Update waiting_Driver_timer view while waiting for driver
     */
    private void updateWaitingTimer()
    {
        // Splits the elapsed seconds into minutes and seconds, each padded to two digits. For
        // example, 125 seconds gives 2 and 5, shown as 02:05, and 3725 gives 62:05 because hours
        // are not split out.
        int mins = (int) (AppStateContext.waiting_timer_seconds / 60);
        int secs = (int) (AppStateContext.waiting_timer_seconds % 60);
        waiting_Driver_timer.setText(
                String.format("%02d", mins) + ":" + String.format("%02d", secs));
    }

    /**
     * Show the trip summary dialog
     */
    private void endTrip()
    {
        // Builds the summary from the last trip held in the service's context. Pressing its button
        // opens the rating dialog, and the rating dialog returns the client to FREE.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                String currencyName;

                // The Saudi Arabia country id selects the sr currency text; every other country
                // gets the pound text.
                if(ClientService.mAppStateContext.clientCountryId == CountryHelper.SUIDI_ARABIA_COUNTRY_ID)
                    currencyName = getString(R.string.sr);
                else
                    currencyName = getString(R.string.pound);

                // Cost and payable cash are rounded up to whole units, so 12.1 is shown as 13.
                // Distance and the promotion and credit figures are shown as their raw string
                // values.
                TripSummaryDialog mTripSummaryDialog = new TripSummaryDialog(
                        MainActivity.this,
                        ClientService.mAppStateContext.clientStartAddress,
                        ClientService.mAppStateContext.clientEndAddress,
                        " "+(int)Math.ceil(ClientService.mAppStateContext.lastTrip.cost)+" "+currencyName,
                        String.valueOf(ClientService.mAppStateContext.lastTrip.distance),
                        String.valueOf(ClientService.mAppStateContext.lastTrip.LastPromotion),
                        String.valueOf(ClientService.mAppStateContext.lastTrip.substractedCredit),
                        String.valueOf(ClientService.mAppStateContext.lastTrip.CurrentPromotion),
                        (int)Math.ceil(ClientService.mAppStateContext.lastTrip.payableCash)+" "+ currencyName
                       );
                mTripSummaryDialog.setOnButtonClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        showRateDialog();
                    }
                });
                mTripSummaryDialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread so it can be called from broadcast handlers and any other thread.
     */
    private void showDialogMessage(final String reason)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new SimpleAlertDialog(MainActivity.this, reason, "").show();
            }
        });

    }

    /**
     * Tells the client how many points were taken and what promotion balance remains, both read
     * from the last trip.
     */
    private void substractPoints()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                String message = getString(R.string.substracrt_points) + ClientService.mAppStateContext.lastTrip.substractedCredit
                        + " " + getString(R.string.point)+ "\n\n "+
                        getString(R.string.current_promotion) +" "+ClientService.mAppStateContext.lastTrip.CurrentPromotion  + "\n\n";
                SimpleAlertDialog notificationdialog = new SimpleAlertDialog(MainActivity.this, message, "");
                notificationdialog.show();
            }
        });

    }

    /**
     * Only the No button gets a listener here; choosing it runs doCancel and returns the client to
     * FREE. The dialog's other button has no action set in this method.
     */
    private void driverDead()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {


                ConfirmAlertDialog confirmDialog = new ConfirmAlertDialog(MainActivity.this, getString(R.string.driver_dead), "");
                confirmDialog.setOnNoButtonClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        doCancel();
                    }
                });

                confirmDialog.show();
            }
        });

    }

    /**
     * Both choices reset to FREE straight away behind a loading dialog, which doCancel's car-type
     * refresh later closes. Sending a rating does not wait for any server reply before resetting.
     */
    private void showRateDialog()
    {
        RateSatarsDialog mRateDialog = new RateSatarsDialog(MainActivity.this);
        mRateDialog.setOnSendRateClickListener(new com.talnevex.client.Dialogs.RateSatarsDialog.OnclickSendRateListner()
        {
            @Override
            public void onClick(int driverRate, int carRate)
            {
                HubCalls.clientRateTrip(MainActivity.this, ClientService.mAppStateContext.lastTrip.id, driverRate, carRate);
                showLoading(getString(R.string.loading), true);
                doCancel();
                if (ClientService.isRun)
                    stopService(new Intent(MainActivity.this, ClientService.class));
            }
        });

        mRateDialog.setOnNotThanksClickListener(new com.talnevex.client.Dialogs.RateSatarsDialog.OnclickNoThanksListner()
        {
            @Override
            public void onClick()
            {
                showLoading(getString(R.string.loading), true);
                doCancel();
                if (ClientService.isRun)
                    stopService(new Intent(MainActivity.this, ClientService.class));
            }
        });

        mRateDialog.show();
    }

    /**
     * Uses the service-provider text for provider types and the driver text otherwise, falling
     * back to the driver text when no car type is set. The message is shown both as an alert and
     * in the waiting panel's label.
     */
    private void driverHere()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String message = getString(R.string.driver_here);
                if (AppStateContext.mCarType != null)
                {
                    if (AppStateContext.mCarType.IsServiceProvider)
                    {
                        message = getString(R.string.service_pro_here);
                    }
                    else
                    {
                        message = getString(R.string.driver_here);
                    }
                }
                SimpleAlertDialog notificationdialog = new SimpleAlertDialog(MainActivity.this, message, "");
                notificationdialog.show();
                TextView tv_driverHere = (TextView) findViewById(R.id.tv_driverHere);
                tv_driverHere.setText(message);
            }
        });
    }

    /**
     * Shows the driver's latest message with a reply box. A reply is sent to the accepted driver
     * only when it is neither null nor empty.
     */
    private void ReceivedMessage()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final MessageAlertDialog messageAlertDialog = new MessageAlertDialog(MainActivity.this, AppStateContext.driverMessage, null);
                OnClickListener onSendButtonClicked = new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String message = messageAlertDialog.getRepliedMessage();
                        if (message != null)
                        {
                            if (!message.equalsIgnoreCase(""))
                            {
                                HubCalls.ClientSendMessage(MainActivity.this, AppStateContext.acceptedDriver.id, message);

                            }
                        }
                    }
                };

                messageAlertDialog.setOnSendButtonClickedListener(onSendButtonClicked);
                messageAlertDialog.show();
            }
        });
    }

    /**
     * Moves the accepted driver's existing marker to the position held in the service's context
     * instead of drawing a new marker.
     */
    private void driverUpdateLocation()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                Log.v("driverUpdate : ",ClientService.mAppStateContext.acceptedDriver.id + " " +
                        ClientService.mAppStateContext.acceptedDriver.lattitude + "," + ClientService.mAppStateContext.acceptedDriver.longitude);

                BaseMarkerOptions carMarkerOptions = new CarMarkerOptions(ClientService.mAppStateContext.acceptedDriver.id,ClientService.mAppStateContext.acceptedDriver.lattitude,
                        ClientService.mAppStateContext.acceptedDriver.longitude);
                RepositionMarker(carMarkerOptions);
            }
        });
    }

    /**
     * Reposition the generated marker on new location
     * @param markerOptions
     */
    private void RepositionMarker(BaseMarkerOptions markerOptions)
    {
        // The options object supplies only the new position and the identifier. The marker itself
        // must already be in markerHolder under that identifier; addMarker puts it there when the
        // accepted car is drawn.
        LatLng coordinate = markerOptions.get().getPosition();

        Marker marker = ClientService.mAppStateContext.markerGenerator.markerHolder.get(markerOptions.getUniqueMarkerIdentifier());

        marker.setPosition(new LatLng(coordinate.latitude, coordinate.longitude));

    }

    /**
     * Draw car markers on map
     */
    private void drawCars() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // An empty or missing car list clears the map down to the search circle and sets
                // the phase counter to 40. The calling timer advances at 30, so its next tick
                // moves straight to the next phase instead of waiting out the rest of the 30
                // seconds.
                if (ClientService.mAppStateContext.carList != null) {
                    if (ClientService.mAppStateContext.carList.size() == 0) {
                        removeAllMarkers();
                        AppStateContext.phaseTimerCounter = 40;
                    }
                    else
                    {
                        addMarkers();
                    }
                } else {
                    removeAllMarkers();
                    AppStateContext.phaseTimerCounter = 40;
                }
            }
        });
    }

    /**
     * Remove all markers and draw only the accepted driver's car
     */
    private void removeMarkersExeptAcceptedCar()
    {
        // Clearing the map also removes the search circle and any route polyline. The accepted car
        // is then redrawn, labelled with the driver's name, and registered so driverUpdate can
        // move it.
        if (mMap != null)
        {
            mMap.clear();
        }

        CarMarkerOptions carMarkerOptions = new CarMarkerOptions(
                AppStateContext.acceptedDriver.id
                ,
                AppStateContext.acceptedDriver.coordinates.getLatitude(),
                AppStateContext.acceptedDriver.coordinates.getLongitude()
        );

        //add label
        carMarkerOptions.setLabel(AppStateContext.acceptedDriver.name);

        addMarker(carMarkerOptions);
    }

    /**
     * Remove all markers and draw Circle
     */
    private void removeAllMarkers()
    {
        // Leaves only the search circle on the map, centred on the client's coordinates, with the
        // radius the shared context returns from getRaduis.
        if (mMap != null)
        {
            mMap.clear();
        }

        double lattitude = ClientService.mAppStateContext.clientCoordinates.getLatitude();
        double longitude = ClientService.mAppStateContext.clientCoordinates.getLongitude();
        double raduis =  ClientService.mAppStateContext.getRaduis();

        CircleOptions circleOptions = CircleOptionHelper.getCircleOptions(
                lattitude,
                longitude,
                raduis);

        mphaseCircle = mMap.addCircle(circleOptions);
    }

    /**
     * Redraws from scratch each time a car list arrives: the map is reset to the circle, then one
     * marker labelled with the car's name is added per car.
     */
    private void addMarkers()
    {
        Log.v("Number of cars :", "" + ClientService.mAppStateContext.carList.size());

        removeAllMarkers();

        for (Car car : ClientService.mAppStateContext
                .carList)
        {

            CarMarkerOptions carMarkerOptions = new CarMarkerOptions(car.id,car.coordinates.getLatitude(),car.coordinates.getLongitude());
            //add label
            carMarkerOptions.setLabel(car.name);

            addMarker(carMarkerOptions);
        }

        //clear the holder
        ClientService.mAppStateContext.markerGenerator.removeAll();
    }

    /**
     * Add Marker with simple options.including label of the marker and the icon
     * @param markerOptions
     */
    private void addMarker(final BaseMarkerOptions markerOptions)
    {
        // Posted to the UI thread because the map may only be changed there; when already on it,
        // the runnable runs at once. The marker is stored under its unique identifier so later
        // position updates can find it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Marker marker = MainActivity.this.mMap.addMarker(markerOptions.get());
                ClientService.mAppStateContext.markerGenerator.markerHolder.put(markerOptions.getUniqueMarkerIdentifier(),marker);
                Log.v("Drawing car Number :",""+markerOptions.getUniqueMarkerIdentifier());
            }
        });

    }

    /**
     * Receives the place picked on the map for the reservation start or end
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Start and end picks both fill the reservation dialog, so either result assumes the
        // dialog that started the place picker is still held in mRequestCarDialg.
        if (requestCode == AppConfig.REQUIST_START_ADDRES_CODE && resultCode == RESULT_OK)
        {
            Bundle b = data.getExtras();
            String resultAddress = b.getString("resultAddress");
            Log.v("resultAddress", resultAddress);

            mRequestCarDialg.setStartPlaceAddress(resultAddress);
            mRequestCarDialg.setStrtPlaceLatitude(b.getDouble("pickedlatitude"));
            mRequestCarDialg.setStrtPlacelongitude(b.getDouble("pickedlongitude"));

        }

        if (requestCode == AppConfig.REQUIST_END_ADDRES_CODE && resultCode == RESULT_OK)
        {
            Bundle b = data.getExtras();
            String resultAddress = b.getString("resultAddress");
            Log.v("resultAddress", resultAddress);
            mRequestCarDialg.setEndPlaceAddress(resultAddress);
            mRequestCarDialg.setEndPlaceLatitude(b.getDouble("pickedlatitude"));
            mRequestCarDialg.setEndPlacelongitude(b.getDouble("pickedlongitude"));
            // Once the end is picked, the distance and travel time from the already-picked start
            // to this end are fetched in the background and written into the dialog.
            new DownloadEstimatedDistanceAndTime(
                    new LatLng(mRequestCarDialg.strtPlaceLatitude, mRequestCarDialg.strtPlacelongitude),
                    new LatLng(b.getDouble("pickedlatitude"), b
                            .getDouble("pickedlongitude")), new DistanceAndTimeInterface()
            {
                @Override
                public void OnDistanceAndTimeDownloaded(String Distance, String Duration, PolylineOptions lineOptions)
                {
                    String mDistance = Distance;
                    String mDuration = Duration;
                    // For Arabic, the English units in the returned text are replaced with Arabic
                    // words. Longer units are replaced first so a shorter rule cannot split them:
                    // 5 km becomes 5 كيلو متر before the lone m rule runs, and 12 mins is handled
                    // before min.
                    if (LanguageHelper.getCurrentLanguage(MainActivity.this).equals("ar"))
                    {
                        mDistance = mDistance.replaceAll("km", "كيلو متر");
                        mDistance = mDistance.replaceAll("m", "متر");
                        mDuration = mDuration.replaceAll("mins", "دقيقة");
                        mDuration = mDuration.replaceAll("min", "دقيقة");
                        mDuration = mDuration.replaceAll("hours", "ساعات");
                        mDuration = mDuration.replaceAll("hour", "ساعة");
                        mDuration = mDuration.replaceAll("days", "ايام");
                        mDuration = mDuration.replaceAll("day", "يوم");
                    }
                    if (mRequestCarDialg != null)
                        mRequestCarDialg.setEstimatedDistanceTime(getString(R.string.distance_) + " "
                                + mDistance + "," + getString(R.string.duration) + " " + mDuration);
                }
            }).execute("");
        }
    }

    /**
     * The Main process to get user current location
     */
    private void getLocationAndAddress(final boolean downloadCarTypes)
    {
        // Uses the same permission ladder and request codes as checkOpeningGps. A grant in
        // onRequestPermissionsResult calls back into this method with downloadCarTypes set to
        // true.
        if (Permissions.hasPermission(this, ACCESS_FINE_LOCATION))
        {
            if (Permissions.hasPermission(this, ACCESS_COARSE_LOCATION))
            {
                showLoading(getString(R.string.loading_yourLocation), true);

                // A new GPSHelper is created per call, and the first fix stops it, so each call
                // yields a single location.
                final GPSHelper mGpsHelper = new GPSHelper(this);
                mGpsHelper.setOnLocationChangedListener(new GPSHelper.OnLocationChangedListner()
                {

                    @Override
                    public void OnLocationChanged(Location location)
                    {
                        mGpsHelper.stopListen();

                        if (mMap != null)
                        {

                            // Replaces any earlier camera listener. From now on every camera move,
                            // including the animation below and the user dragging the map,
                            // geocodes the camera target on a worker thread and makes it the
                            // client's location, address and country.
                            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
                            {
                                @Override
                                public void onCameraChange(final CameraPosition cameraPosition)
                                {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String mAddress = LocationAddressHelper.getLocationAddress(
                                                    MainActivity.this,
                                                    cameraPosition.target.latitude,
                                                    cameraPosition.target.longitude);

                                            String CountryCode = LocationAddressHelper.getCountryCode(
                                                    MainActivity.this,
                                                    cameraPosition.target.latitude,
                                                    cameraPosition.target.longitude);

                                            int countryId = CountryHelper
                                                    .getCountryID(MainActivity.this, CountryCode);

                                            AppStateContext.updateCurrentClientLocation(new Coordinates(cameraPosition.target.latitude,
                                                    cameraPosition.target.longitude), mAddress, countryId);
                                            updateGUIwithAddress(mAddress);
                                        }
                                    }).start();
                                }
                            });

                            manMarker.setVisibility(View.VISIBLE);

                            // The recenter button is offered only in the FREE state; during calls
                            // and trips it stays hidden.
                            if (AppStateContext.clientState == AppStateContext.FREE)
                            {
                                location_icon.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                location_icon.setVisibility(View.GONE);
                            }
                            // Centres on the fix at zoom 12; the camera move this causes also
                            // triggers the listener set above.
                            mMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(
                                            new LatLng(location.getLatitude(), location.getLongitude()),
                                            12));
                        }
                        // The fix itself is geocoded separately. With downloadCarTypes true, the
                        // car types for the country are then fetched; otherwise the loading dialog
                        // is simply closed.
                        new updateMyLocation(location.getLatitude(), location.getLongitude(), downloadCarTypes)
                                .execute();

                    }
                });

                mGpsHelper.startGpsListen();
            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1112);
            }

        }
        else
        {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1111);

        }
    }

    @Override
    public void
    onRequestPermissionsResult(int requestCode,
                               String permissions[], int[] grantResults)
    {
        // The switch runs once for each permission in the result, so an empty result, as when the
        // request is interrupted, does nothing. Each pass reads grantResults[0], the first
        // permission requested.
        for (int i = 0, len = permissions.length; i < len; i++)
        {

            switch (requestCode)
            {
                // A denied location permission closes the screen. A grant continues with
                // getLocationAndAddress, which asks for the other location permission if it is
                // still missing.
                case 1111:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        getLocationAndAddress(true);
                    }
                    else
                    {
                        finish();
                    }
                    break;

                case 1112:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        getLocationAndAddress(true);
                    }
                    else
                    {
                        finish();

                    }
                    break;
                // For the contacts, storage and phone group, the check uses the first entry,
                // READ_CONTACTS, and a denial there closes the screen.
                case 1113:
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    {
                        finish();
                    }

                    break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Update the address button with the given address, or show that it couldn't be fetched
     *
     * @param mAddress
     */
    private void updateGUIwithAddress(final String mAddress)
    {
        // A null or empty address shows the cannot-fetch text and puts the request button into
        // retry mode, so the next tap repeats the location lookup instead of starting a search.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if (mAddress != null && !mAddress.equals(""))
                {
                    Button btnMyAdress = (Button) findViewById(R.id.btnAdress);
                    btnMyAdress.setText(mAddress);

                    setRequestButtonEnabled(false, true);
                }
                else
                {
                    Button btnMyAdress = (Button) findViewById(R.id.btnAdress);
                    btnMyAdress.setText(getString(R.string.cannot_fetch_address));
                    setRequestButtonEnabled(false, false);

                }

            }
        });
    }

    /**
     * Update the request button's enabled state and its text (now / retry)
     */
    private void setRequestButtonEnabled(boolean isFirstTime, boolean enabled)
    {
        // isFirstTime controls only whether the button is enabled: true disables it and false
        // enables it, whatever enabled is. enabled picks between the retry and now texts and sets
        // the flag callCars reads. After a failed lookup, (false, false) leaves the button
        // clickable with the retry text.
        shouldRequestButtonEnabled = enabled;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFirstTime)
                {
                    btnRequestButton.setEnabled(false);

                }
                else
                {
                    btnRequestButton.setEnabled(true);

                }

                if (!enabled)
                {
                    btnRequestButton.setText(getString(R.string.retry));

                }
                else
                {
                    btnRequestButton.setText(getString(R.string.now));
                }

            }
        });
    }

    /**
     * Each case shows the controls of one state and hides the rest; an unlisted state leaves the
     * screen unchanged. The cases use myMenuFragment and the bound views, so onCreate's setup must
     * be complete before this runs.
     */
    public void setUiState(final int uiState, boolean updateLocation)
    {
        Log.v("uiState" ,""+uiState);
        switch (uiState)
        {
            case AppStateContext.FREE: // Master
                if (mMap != null)
                {
                    mMap.clear();
                }

                // With a location update, the GPS lookup also downloads car types. Without one,
                // only the recenter button is shown and the current car-type buttons stay as they
                // are.
                if (updateLocation)
                {
                    getLocationAndAddress(true);
                }
                else
                {
                    location_icon.setVisibility(View.VISIBLE);
                }

                myMenuFragment.setMenu_btnEnabled(true);
                myMenuFragment.setlanguage_btnEnabled(true);
                btnRequestButton.setVisibility(View.VISIBLE);
                btnReservation.setVisibility(View.VISIBLE);
                LyoutspPaymentTypes.setVisibility(View.VISIBLE);
                btnCancelRequest.setVisibility(View.GONE);
                WaitPopup.setVisibility(View.GONE);
                tripCounterLyout.setVisibility(View.GONE);
                ClientResponse.setVisibility(View.GONE);
                lblTripCounter.setText(getString(R.string.okm));
                careTypesLout.setVisibility(View.VISIBLE);
                grpServiceProvider.setVisibility(View.VISIBLE);

                break;
            // Calling state: only the cancel button and the waiting popup remain. Regular car-type
            // buttons stay visible while the service-provider row is hidden.
            case AppStateContext.INCALL: // calling
                myMenuFragment.setMenu_btnEnabled(false);
                btnRequestButton.setVisibility(View.GONE);
                location_icon.setVisibility(View.GONE);
                btnReservation.setVisibility(View.GONE);
                LyoutspPaymentTypes.setVisibility(View.GONE);
                btnCancelRequest.setVisibility(View.VISIBLE);
                grpServiceProvider.setVisibility(View.GONE);
                WaitPopup.setVisibility(View.VISIBLE);

                break;
            // Waiting for the driver: the location is refreshed without reloading car types, then
            // the accepted driver's car, details and route are redrawn from shared state.
            case AppStateContext.WAITING_DRIVER: // master wait
                myMenuFragment.setMenu_btnEnabled(false);
                getLocationAndAddress(false);
                removeMarkersExeptAcceptedCar();
                btnRequestButton.setVisibility(View.GONE);
                location_icon.setVisibility(View.GONE);
                btnReservation.setVisibility(View.GONE);
                LyoutspPaymentTypes.setVisibility(View.GONE);
                WaitPopup.setVisibility(View.GONE);
                careTypesLout.setVisibility(View.GONE);
                grpServiceProvider.setVisibility(View.GONE);
                btnCancelRequest.setVisibility(View.GONE);
                ClientResponse.setVisibility(View.VISIBLE);
                retrieveDriverInfo();
                showButtonsIfReservationTrip();

                break;
            // Shows the same driver panel as WAITING_DRIVER, but here the driver details are
            // filled before the location refresh.
            case AppStateContext.WAITING_TRIP: // client wait
                myMenuFragment.setMenu_btnEnabled(false);
                removeMarkersExeptAcceptedCar();
                WaitPopup.setVisibility(View.GONE);
                btnRequestButton.setVisibility(View.GONE);
                careTypesLout.setVisibility(View.GONE);
                grpServiceProvider.setVisibility(View.GONE);
                location_icon.setVisibility(View.GONE);
                btnReservation.setVisibility(View.GONE);
                LyoutspPaymentTypes.setVisibility(View.GONE);
                btnCancelRequest.setVisibility(View.GONE);
                retrieveDriverInfo();
                getLocationAndAddress(false);
                ClientResponse.setVisibility(View.VISIBLE);
                showButtonsIfReservationTrip();

                break;
            // During the trip, the driver panel gives way to the distance counter, and the camera
            // returns to the stored client address.
            case AppStateContext.INTRIP: // trip
                myMenuFragment.setMenu_btnEnabled(false);
                ClientResponse.setVisibility(View.GONE);
                btnRequestButton.setVisibility(View.GONE);
                location_icon.setVisibility(View.GONE);
                btnReservation.setVisibility(View.GONE);
                careTypesLout.setVisibility(View.GONE);
                grpServiceProvider.setVisibility(View.GONE);
                LyoutspPaymentTypes.setVisibility(View.GONE);
                tripCounterLyout.setVisibility(View.VISIBLE);
                btnCancelRequest.setVisibility(View.GONE);
                goToMyCurentAddress();
                setDistanceCounter();

                break;
            // Shows the trip summary. The remaining controls are reset later by the rating flow
            // through doCancel.
            case AppStateContext.END_TRIP: // end trip
                careTypesLout.setVisibility(View.GONE);
                grpServiceProvider.setVisibility(View.GONE);
                myMenuFragment.setMenu_btnEnabled(false);
                endTrip();
                break;
        }
    }

    /**
     * Show/Hide Some Buttons(Cancel , Order Done) if it is a reservation trip or Service Provider Trip
     */
    private void showButtonsIfReservationTrip()
    {
        // Reservation trips hide both buttons. Otherwise service-provider types get order-done and
        // regular types get cancel, so the non-reservation branch needs mCarType to be set.
        if (AppStateContext.IS_RESERVATION_TRIP)
        {
            btnCancel.setVisibility(View.GONE);
            btnOrderDone.setVisibility(View.GONE);
        }
        else
        {
            if (AppStateContext.mCarType.IsServiceProvider)
            {
                btnCancel.setVisibility(View.GONE);
                btnOrderDone.setVisibility(View.VISIBLE);
            }
            else
            {
                btnCancel.setVisibility(View.VISIBLE);
                btnOrderDone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update UI with distance while trip
     */
    private void setDistanceCounter()
    {
        // Nothing is written while the distance is zero, so the label keeps the okm text set when
        // the FREE state was shown. Otherwise the distance is divided by 1000 and labelled in km,
        // with the unit placed before the number in Arabic.
        if (ClientService.mAppStateContext.clientTripDistance > 0)
        {
            if (LanguageHelper.getCurrentLanguage(this).equals("en"))
                lblTripCounter.setText(String.valueOf(ClientService.mAppStateContext.clientTripDistance / 1000) + " KM");
            else
                lblTripCounter.setText(" كيلو متر " + String.valueOf(ClientService.mAppStateContext.clientTripDistance / 1000));
        }
    }

    /**
     * Refills the driver panel from acceptedDriver when the screen is rebuilt. Estimates and the
     * route are skipped if they have not been downloaded yet, and the spinner is hidden either
     * way.
     */
    private void retrieveDriverInfo()
    {
        updateWaitingTimer();

        if (LanguageHelper.getCurrentLanguage(this).equals("ar"))
        {
            if (AppStateContext.acceptedDriver.estimatedTime_Ar != null && AppStateContext.acceptedDriver.estimatedDistance_Ar != null)
            {
                lblDriverWaitingDistance.setText(getString(R.string.distance_) + " "
                        + AppStateContext.acceptedDriver.estimatedDistance_Ar + "," + getString(R.string.duration) + " "
                        + AppStateContext.acceptedDriver.estimatedTime_Ar);
            }
        }
        else
        {
            if (AppStateContext.acceptedDriver.estimatedTime_En != null && AppStateContext.acceptedDriver.estimatedDistance_En != null)
            {
                lblDriverWaitingDistance.setText(getString(R.string.distance_) + " "
                        + AppStateContext.acceptedDriver.estimatedDistance_En + "," + getString(R.string.duration) + " "
                        + AppStateContext.acceptedDriver.estimatedTime_En);
            }
        }
        if (AppStateContext.acceptedDriver.lineOptions != null)
            mMap.addPolyline(AppStateContext.acceptedDriver.lineOptions);
        lblDriverName.setText(AppStateContext.acceptedDriver.name);
        lblDriverPhone.setText(AppStateContext.acceptedDriver.phoneNumber);

        TextView tv_driverHere = (TextView) findViewById(R.id.tv_driverHere);
        tv_driverHere.setText(getString(R.string.driverIsComing));

        lblDriverCarModel.setText(AppStateContext.acceptedDriver.carModel);
        lblDriverPlateNumber.setText(AppStateContext.acceptedDriver.carPlateNumber);
        if (AppStateContext.acceptedDriver.driverPhoto != null)
        {
            pbDriverIconLoading.setVisibility(View.GONE);
            ivDriverICon.setImageBitmap(AppStateContext.acceptedDriver.driverPhoto);
        }
        else
        {
            pbDriverIconLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current phase with the client's coordinates, address, car type and chosen payment
     * type, then draws the search circle. The request is skipped while no car type or payment list
     * is set, but the circle is drawn anyway.
     */
    private void getNextPhase()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // a phase that the timer asked for after the call was cancelled or answered is not sent
                if (AppStateContext.clientState != AppStateContext.INCALL)
                    return;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                ClientService.mAppStateContext.clientCoordinates.getLatitude(),
                                ClientService.mAppStateContext.clientCoordinates.getLongitude()),
                        AppStateContext.getCameraZoom()));
                if(AppStateContext.mCarType != null && selectedPaymentCarTypeList!= null)
                HubCalls.GetPhase(MainActivity.this, AppStateContext.phaseNumber, ClientService.mAppStateContext.clientCoordinates.getLatitude(),
                        ClientService.mAppStateContext.clientCoordinates.getLongitude(), ClientService.mAppStateContext.clientAddress, AppStateContext.mCarType.CarId,
                        selectedPaymentCarTypeList.get(selectedPaymentPosition).Payment_typId, AppConfig.ANDROID_APP_ID, 0, 0, "");

                CircleOptions circleOptions = CircleOptionHelper.getCircleOptions(
                        ClientService.mAppStateContext.clientCoordinates.getLatitude(),
                        ClientService.mAppStateContext.clientCoordinates.getLongitude(),
                        ClientService. mAppStateContext.getRaduis());

                mphaseCircle = mMap.addCircle(circleOptions);
             }
        });
    }

    /**
     * Ticks every second after a one-second delay, on the Timer's own thread. Every 30 ticks the
     * counter resets and the phase goes up: getCars sends phase 1 at 0 s, then phase 2 is sent
     * near 30 s, 3 near 60 s and 4 near 90 s. Near 120 s the phase reaches 5, the timer stops and
     * resetPhase tells the client nobody was found. drawCars can set the counter to 40 to skip the
     * wait.
     */
    private void initCallingTimer()
    {
        AppStateContext.phaseTimerCounter = 0;
        AppStateContext.callingTimer = new Timer();
        AppStateContext.callingTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                AppStateContext.phaseTimerCounter++;
                if (AppStateContext.phaseTimerCounter >= 30)
                {
                    AppStateContext.phaseTimerCounter = 0;
                    AppStateContext.phaseNumber++;
                    if (AppStateContext.phaseNumber <= 4)
                    {
                        getNextPhase();
                    }
                    else
                    {
                        AppStateContext.callingTimer.cancel();
                        resetPhase();
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Set up the map if Google Maps and Play Services are installed
     */
    private void setUpMapIfNeeded()
    {
        // When Google Maps or Play services is missing, an install prompt is shown and mMap stays
        // null, which is why several methods check mMap before using it. The map is fetched only
        // once per activity instance.
        if(!Utiliti.isGoogleMapsInstalled(this))    {
            cancelLoading();
            Utiliti.showInstallGoogleMapsDialog(this);
        }
        else if (!Utiliti.isGooglePlayServiceInstalled(this))
        {
            cancelLoading();
            Utiliti.showInstallGooglePlayServiceDialog(this);
        }
        else
        {
            if (mMap == null)
            {
                mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters the receiver so broadcasts stop reaching a destroyed activity; the hub
        // connection and the service are not stopped here.
        super.onDestroy();
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onDialogPositiveClick()
    {
        // Opens the send-new-message dialog. commitAllowingStateLoss lets the transaction commit
        // even after the activity's state has been saved, and in that case the dialog is not
        // restored with the state.
        SendNewMessageDialog dialog = new SendNewMessageDialog();
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * The request button doubles as a retry: after a failed address lookup it reruns the lookup,
     * including car types, instead of starting a search.
     */
    private void callCars()
    {
        if (shouldRequestButtonEnabled)
        {
            getCars();
        }
        else
        {
            getLocationAndAddress(true);
        }
    }

    /**
     * Sends the typed text to the accepted driver over the hub; null and empty messages are
     * dropped.
     */
    private void ShowMessageDialg()
    {
        final SendMessageAlertDialog sendMessageAlertDialog = new SendMessageAlertDialog(this, null);
        OnClickListener onSendButtonClicked = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String message = sendMessageAlertDialog.getMessage();
                if (message != null)
                {
                    if (!message.equalsIgnoreCase(""))
                    {
                        HubCalls.ClientSendMessage(MainActivity.this, ClientService.mAppStateContext.acceptedDriver.id, message);
                    }
                }
            }
        };

        sendMessageAlertDialog.setOnSendButtonClickedListener(onSendButtonClicked);
        sendMessageAlertDialog.show();
    }

    /**
     * Restores the address text from the stored client location without taking a new GPS fix, and
     * sets the request button to enabled with the now text. The recentre at zoom 12 is skipped
     * when the map is missing or no coordinates are stored.
     */
    private void goToMyCurentAddress()
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                Button btnMyAdress = (Button) findViewById(R.id.btnAdress);
                btnMyAdress.setText(ClientService.mAppStateContext.clientAddress);
                setRequestButtonEnabled(false, true);
                if (mMap != null)
                {
                    manMarker.setVisibility(View.VISIBLE);
                    if (ClientService.mAppStateContext.clientCoordinates != null)
                        mMap.animateCamera(CameraUpdateFactory
                                                   .newLatLngZoom(new LatLng(ClientService.mAppStateContext.clientCoordinates.getLatitude(),
                                                                             ClientService.mAppStateContext.clientCoordinates.getLongitude()), 12));
                }
            }
        });
    }

    /**
     * Inside Button Click Event
     */
    private void returnTomyCurrentAddress()
    {
        // Recenters only in the FREE state, using a new GPS fix and without reloading car types.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (ClientService.mAppStateContext.clientState == AppStateContext.FREE) {
                    getLocationAndAddress(false);
                }
            }
        });
    }

    private void showPaymentDialog()
    {
        // Nothing opens until a car type has filled a non-empty payment list. Picking an item
        // stores its index for the next phase request and the reservation dialog, and shows its
        // name in the current language.
        if (selectedPaymentCarTypeList!= null && selectedPaymentCarTypeList.size() != 0)
        {
            PaymentDialog mPaymentDialog = new PaymentDialog(this, selectedPaymentCarTypeList);
            mPaymentDialog.setOnItemClickListener(new PaymentDialog.OnItemSelectedListner()
            {
                @Override
                public void onItemSelected(int position)
                {
                    Log.v("selectedPaymentTypeID", selectedPaymentCarTypeList.get(position).Payment_typId+"");
                    selectedPaymentPosition = position;
                if (LanguageHelper.getCurrentLanguage(MainActivity.this).equals("en"))
                {
                    tvPaymentItem.setText(selectedPaymentCarTypeList.get(position).Payment_typeName_En);
                }
                else
                {
                    tvPaymentItem.setText(selectedPaymentCarTypeList.get(position).Payment_typeName_Ar);
                }
                }
            });
            mPaymentDialog.show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.v("onResume","done");

    }

    /**
     * Dispatches local broadcasts by their method extra; a missing, empty or unknown name is
     * ignored. LocalBroadcastManager delivers to onReceive on the main thread, and most handlers
     * also post their view work to the UI thread.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.v("Receiver", "receive " + intent.getStringExtra("method"));

            String methodName = intent.getStringExtra("method");

            if(methodName != null) {
                if (methodName.length() > 0) {
                    switch (methodName) {

                        // Reads the live state of the static hub connection; the update is skipped
                        // once logout or a second login has set the connection to null.
                        case "updateConnection":
                            if (HubFactory.connection != null)
                                updateTitleConnection(HubFactory.connection.getState());
                            break;
                        case "drawCars":
                            drawCars();
                            break;
                        case "driverAccept":
                            driverAccept();
                            break;
                        case "driverHere":
                            driverHere();
                            break;
                        case "driverUpdate":
                            driverUpdateLocation();
                            break;
                        case "driverMessage":
                            ReceivedMessage();
                            break;
                        case "startTrip":
                            startTrip();
                            break;
                        case "endTrip":
                            endTrip();
                            break;
                        // On a hub error, a new token is fetched in the background and the user is
                        // told. The connection itself is not restarted here.
                        case "hubConnectionError":
                            cancelLoading();
                            getNewAccessToken();
                            showDialogMessage(getString(R.string.hub_error));
                            break;
                        case "updateWaitingTimer":
                            updateWaitingTimer();
                            break;
                        case "updateDistanceCounter":
                            updateDistanceCounter();
                            break;
                        case "setEstimatedDistanceTime":
                            setDriverEstimatedTimeDistance();
                            break;
                        case "setDriverPhoto":
                            setDriverPhoto();
                            break;
                        case "reservationDone":
                            showDialogMessage(getString(R.string.reservation_pending));
                            break;
                        case "badSchedualReservation":
                            showDialogMessage(getString(R.string.bad_reservation));
                            break;
                        case "carNotSupportReservation":
                            showDialogMessage(getString(R.string.car_not_support_reserv));
                            break;
                        case "countryNotSupportReservation":
                            showDialogMessage(getString(R.string.country_not_support_reserv));
                            break;
                        case "driverDead":
                            driverDead();
                            break;
                        case "substractPoints":
                            cancelLoading();
                            substractPoints();
                            break;
                        case "reservationAccepted":
                            showDialogMessage(getString(R.string.driver_reservation_accepted));
                            break;
                        case "reservationRejected":
                            showDialogMessage(getString(R.string.driver_reservation_rejected));
                            break;
                        // A reservation trip is starting: the client sees the notice, and the
                        // driver panel is shown through the same path as an on-demand accept.
                        case "startReservation":
                            showDialogMessage(getString(R.string.start_reservation_trip));
                            driverAccept();
                            break;
                        // An unapproved account is logged out locally without the server push-off
                        // request that RequestLogOut sends.
                        case "notApproved":
                            doLogOut();
                            break;
                        // The driver cancelled. The client is reset to FREE behind a loading
                        // dialog that doCancel's car-type refresh closes, and the reason stored in
                        // AppStateContext is shown.
                        case "cancelComming":
                            showLoading(getString(R.string.loading), true);
                            doCancel();
                            showDialogMessage(getString(R.string.driver_cancelled) + "\n" + AppStateContext.DRIVER_CANCEL_REASON);
                            break;
                        case "successCancel":
                            doCancel();
                            break;
                        case "secondLogin":
                            secondLogin();
                            break;
                        case "failTocancelWaiting":
                            getNewAccessToken();
                            cancelLoading();
                            showDialogMessage(getString(R.string.cancel_waiting_error));
                            break;
                        // A failed phase request ends the whole search, exactly as if the client
                        // had cancelled it.
                        case "getPhaseError":
                            getNewAccessToken();

                            cancelCalling();
                            showDialogMessage(getString(R.string.getphase_error));
                            break;
                        case "failTosendMessage":
                            getNewAccessToken();

                            cancelLoading();
                            showDialogMessage(getString(R.string.send_message_error));
                            break;
                        case "failTosendRate":
                            getNewAccessToken();

                            cancelLoading();
                            showDialogMessage(getString(R.string.send_rate_error));
                            break;
                        case "failTosendReservation":
                            getNewAccessToken();

                            cancelLoading();
                            showDialogMessage(getString(R.string.send_reservation_error));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the car-type rows from the cached list without a request, putting service-provider
     * types in their own row. If no type has been chosen yet, the first button is selected.
     * Because setSelectedCarType sets mCarType, every later button is then matched only by CarId.
     */
    private void ShowbtnCarTypes()
    {
        cancelLoading();

        careTypesLout.setVisibility(View.VISIBLE);
        careTypesLout.removeAllViews();

        grpServiceProvider.setVisibility(View.VISIBLE);
        grpServiceProvider.removeAllViews();
        for (int i = 0; i < AppStateContext.mbtnCarTypes.size(); i++)
        {
            final Button btn = new Button(this);
            LinearLayout.LayoutParams params;
            // Buttons are 100 dp wide with an 8 dp right margin and 3 dp padding, converted to
            // pixels for the screen density.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            int margin_8dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            int padding_3dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

            params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.setMargins(0, 0, margin_8dp, 0);
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.changed_button_border);
            btn.setTextSize(COMPLEX_UNIT_SP, 14);
            btn.setPadding(padding_3dp, padding_3dp, padding_3dp, padding_3dp);
            btn.setSingleLine(true);

            // The CarType is attached to its button as a tag, so the click listener reads it back
            // from the button instead of using the loop index.
            btn.setTag(AppStateContext.mbtnCarTypes.get(i));
            if (LanguageHelper.getCurrentLanguage(this).equals("en"))
            {
                btn.setText(AppStateContext.mbtnCarTypes.get(i).typeName_En);

            }
            else
            {
                btn.setText(AppStateContext.mbtnCarTypes.get(i).typeName_Ar);
            }

            if (AppStateContext.mCarType == null)
            {
                setSelectedCarType(btn, AppStateContext.mbtnCarTypes.get(i));
            }
            else if (AppStateContext.mbtnCarTypes.get(i).CarId == AppStateContext.mCarType.CarId)
            {
                setSelectedCarType(btn,AppStateContext.mCarType);
            }


            btn.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    CarType mbtn_carType = (CarType) btn.getTag();
                    setSelectedCarType(btn, mbtn_carType);
                }

            });
            if (AppStateContext.mbtnCarTypes.get(i).IsServiceProvider)
                grpServiceProvider.addView(btn);
            else
                careTypesLout.addView(btn);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Handles every listener set in BindViewsAndListners; view ids not listed are ignored.
        switch (view.getId())
        {
            case R.id.location_icon:
                returnTomyCurrentAddress();
                break;
            case R.id.callDriverICon:
                callDriver();
                break;
            case R.id.messageDriverICon:
                ShowMessageDialg();
                break;
            case R.id.btnCancel:
                showCancelDialog();
                break;
            case R.id.btnOrderDone:
                if (AppStateContext.clientState == AppStateContext.WAITING_TRIP) //only while the client is waiting
                {
                    showLoading(getString(R.string.loading), true);
                    doCancel();
                }
                break;
            case R.id.btnCancelRequest:
                cancelCalling();
                break;
            case R.id.btnRequestButton:
                callCars();
                break;
            case R.id.btnReservation:
                showRequestCarDialogIfSupport();
                break;
            case R.id.LyoutspPaymentTypes:
                showPaymentDialog();
                break;
        }
    }

    /**
     * Background lookup of the address and country for the given location
     */
    public class updateMyLocation extends AsyncTask<Void, Integer, String>
    {
        /**
         * Coordinates of the GPS fix to geocode, plus whether car types should be downloaded
         * afterwards.
         */
        double mLat;
        double mLng;
        boolean downloadCarTypes;

        public updateMyLocation(double lat, double lng, boolean downloadCarTypes)
        {
            this.mLat = lat;
            this.mLng = lng;
            this.downloadCarTypes = downloadCarTypes;

        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Reverse geocoding and the country lookup run here, off the UI thread, and the result
            // becomes the client's shared location, address and country id.
            String address = LocationAddressHelper.getLocationAddress(MainActivity.this, mLat, mLng);
            String CountryCode = LocationAddressHelper.getCountryCode(MainActivity.this, mLat, mLng);
            int countryId = CountryHelper.getCountryID(MainActivity.this, CountryCode);

            AppStateContext.updateCurrentClientLocation(new Coordinates(mLat, mLng), address, countryId);
            return address;
        }

        @Override
        protected void onPostExecute(String Address)
        {
            updateGUIwithAddress(Address);
            // A car-type download closes the loading dialog when it finishes, so the dialog is
            // closed here only when no download follows.
            if (downloadCarTypes)
            {
                new downloadCarTypes(ClientService.mAppStateContext.clientCountryId).execute("");
            }
            else
            {
                cancelLoading();
            }

        }

    }

    /**
     * Register the device for push notifications and send the key to the server
     */
    public class RegisterForPushNotification extends
            AsyncTask<Void, Integer, HttpRespones>
    {
        /**
         * Created on first use, and only when Play services is available.
         */
        GoogleCloudMessaging gcmObj;
        String pushKey = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected HttpRespones doInBackground(Void... params)
        {
            HttpRespones response;
            try
            {
                // Registration runs only while no push key is stored. Once the server has accepted
                // a key it is saved, and later launches return a synthetic 500, which
                // onPostExecute ignores.
                if (SharedPrefHelper.getSharedString(MainActivity.this,"push_noti_key").getBytes().length <= 0)
                {
                    // Without Play services no key is requested, but the server is still told,
                    // with PushEnabled false and an empty key.
                    if (Utiliti.checkPlayServices(MainActivity.this))
                    {
                        if (gcmObj == null)
                        {
                            gcmObj = GoogleCloudMessaging.getInstance(MainActivity.this);
                        }
                        pushKey = gcmObj.register("YOUR_GCM_SENDER_ID");
                        Log.v("pushKey", pushKey);
                    }

                    JSONObject up_jsonObject = new JSONObject();
                    up_jsonObject.put("PushEnabled", Utiliti.checkPlayServices(MainActivity.this));
                    up_jsonObject.put("PushKey", pushKey);

                    PostRequest request = new PostRequest();
                    request.setUrl(AppConfig.UPDATE_PUSH_NOTI_URL);
                    request.setObject(up_jsonObject);

                    response = new DoPost().DoPost(request, true,
                            SharedPrefHelper.getSharedString(
                                    MainActivity.this,
                                    "accessToken"));

                    // A 401 triggers one token fetch using the stored number and password. If that
                    // succeeds, the same request is sent again with the new token, and a second
                    // 401 is returned as it is.
                    if (response.responseCode == 401
                            && AuthorizationHelper.getAccessToken(MainActivity.this,info.getNumber(),
                            SharedPrefHelper.getSharedString(MainActivity.this,"password")))
                    {
                        response = new DoPost().DoPost(request, true,
                                SharedPrefHelper.getSharedString(
                                        MainActivity.this,
                                        "accessToken"));
                    }

                }
                else
                {
                    response = new HttpRespones("Error", 500);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                response = new HttpRespones("Error", 500);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones)
        {
            Log.v("pushNoti_response", httpRespones.result);
            try
            {
                switch (httpRespones.responseCode)
                {
                    case 200:
                    {
                        JSONObject jsonObject = new JSONObject(httpRespones.result);
                        String success = jsonObject.getString("Success");
                        // The key is saved only when the server reports success and a key was
                        // actually obtained, so a failed or skipped registration is tried again on
                        // the next launch.
                        if (success.equals("true"))
                        {
                            if (!pushKey.equals(""))
                               SharedPrefHelper.setSharedString(MainActivity.this,"push_noti_key",pushKey);
                        }

                    }

                    break;
                    case 400:
                        break;

                    case 401:
                        break;
                    default:

                        break;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
        }
    }

    /**
     * This Task will de-register the user from push notification then he will be totally free to Sign out
     */
    public class RequestLogOut extends AsyncTask<String, Integer, HttpRespones>
    {

        /**
         * This task's own progress dialog, separate from the activity's shared loading dialog. It
         * stays up for the whole request and is closed in onPostExecute.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialogHelper.getProgressDialog(MainActivity.this,
                    getString(R.string.please_wait), false, false);
            dialog.show();
        }

        @Override
        protected HttpRespones doInBackground(String... params)
        {
            HttpRespones response;
            try
            {

                // Asks the server to turn push off for this account before any local logout
                // happens.
                JSONObject up_jsonObject = new JSONObject();
                up_jsonObject.put("PushEnabled", false);
                up_jsonObject.put("PushKey", "empty string");

                PostRequest request = new PostRequest();
                request.setUrl(AppConfig.UPDATE_PUSH_NOTI_URL);
                request.setObject(up_jsonObject);

                response = new DoPost().DoPost(request, true,
                        SharedPrefHelper.getSharedString(
                                MainActivity.this,
                                "accessToken"));

                // Same single retry after a token fetch as the other HTTP tasks.
                if (response.responseCode == 401
                        && AuthorizationHelper.getAccessToken(MainActivity.this, info.getNumber(),
                        SharedPrefHelper.getSharedString(MainActivity.this,"password")))
                {
                    response = new DoPost().DoPost(request, true,
                            SharedPrefHelper.getSharedString(
                                    MainActivity.this,
                                    "accessToken"));
                }




            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                response = new HttpRespones("Error", 500);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones)
        {
            Log.v("pushNoti_response", httpRespones.result);
            dialog.cancel();
            try
            {
                Log.v("contactus_response", httpRespones.result);
                // Only a 200 whose Success field reads true logs the user out. A 400, or a 200
                // with any other value, leaves the user signed in with no message, while other
                // codes or an unparsable body show couldnt_connect.
                switch (httpRespones.responseCode)
                {
                    case 200:
                    {
                        JSONObject jsonObject = new JSONObject(httpRespones.result);
                        String success = jsonObject.getString("Success");
                        if (success.equals("true"))
                        {
                            doLogOut();

                        }

                    }

                    break;
                    case 400:

                        break;

                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(
                                MainActivity.this,
                                getString(R.string.couldnt_connect), "");
                        wrongDialog.show();
                        break;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                SimpleAlertDialog wrongDialog = new SimpleAlertDialog(
                        MainActivity.this,
                        getString(R.string.couldnt_connect), "");
                wrongDialog.show();
            }
        }
    }

    /**
     * Download the car types available in the client's country and build their buttons
     */
    public class downloadCarTypes extends AsyncTask<String, Integer, HttpRespones> {
        /**
         * Country whose car types are requested; it comes from the client's located country.
         */
        int countryId;

        public downloadCarTypes(int countryId) {
            this.countryId = countryId;
        }

        @Override
        protected HttpRespones doInBackground(String... params) {
            HttpRespones response;
            try {
                // A country id of 0 skips the request and returns code 0, which onPostExecute
                // turns into the not-supported dialog that closes the screen.
                if (countryId == 0) {
                    response = new HttpRespones("Error", 0);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("CountryId", countryId);

                    PostRequest request = new PostRequest();
                    request.setUrl(AppConfig.CAR_TYPES_URL);
                    request.setObject(jsonObject);

                    response = new DoPost().DoPost(request, true,
                            SharedPrefHelper.getSharedString(MainActivity.this,"accessToken"));

                    if (response.responseCode == 401
                            && AuthorizationHelper.getAccessToken(MainActivity.this, info.getNumber(),
                            SharedPrefHelper.getSharedString(MainActivity.this,"password"))) {
                        response = new DoPost().DoPost(request, true,
                                SharedPrefHelper.getSharedString(MainActivity.this,
                                        "accessToken"));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                response = new HttpRespones("Error", 500);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpRespones httpRespones) {
            // Closes the location loading dialog first, whatever the outcome.
            cancelLoading();

            try {
                Log.v("CarsTypes", httpRespones.result);
                switch (httpRespones.responseCode)
                {
                    case 0:
                        SimpleAlertDialog notSupportDialog = new SimpleAlertDialog(MainActivity.this, getString(R.string.doesnot_support), "");
                        notSupportDialog.setOnButtonClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        notSupportDialog.show();
                        break;

                    case 200: {
                        JSONObject jsonObject = new JSONObject(httpRespones.result);

                        // A 200 without a CarTypes key changes nothing. With it, the cached list
                        // and both button rows are rebuilt from scratch.
                        if (jsonObject.has("CarTypes")) {
                            AppStateContext.mbtnCarTypes = new ArrayList<>();

                            JSONArray jsonArray = jsonObject.getJSONArray("CarTypes");
                            careTypesLout.setVisibility(View.VISIBLE);
                            careTypesLout.removeAllViews();

                            grpServiceProvider.setVisibility(View.VISIBLE);
                            grpServiceProvider.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                final Button btn = new Button(MainActivity.this);
                                LinearLayout.LayoutParams params;
                                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                                int margin_8dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                                int padding_3dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

                                params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0);
                                params.setMargins(0, 0, margin_8dp, 0);
                                btn.setLayoutParams(params);
                                btn.setBackgroundResource(R.drawable.changed_button_border);
                                btn.setTextSize(COMPLEX_UNIT_SP, 14);
                                btn.setPadding(padding_3dp, padding_3dp, padding_3dp, padding_3dp);
                                btn.setSingleLine(true);

                                // Every field is required: a missing one throws, the catch shows
                                // couldnt_connect, and any buttons already added stay on screen.
                                boolean IsServiceProvider = jsonArray.getJSONObject(i).getBoolean("IsServiceProvider");
                                boolean hasReservation = jsonArray.getJSONObject(i).getBoolean("SupportSchedule");
                                boolean SupportPromotion = jsonArray.getJSONObject(i).getBoolean("SupportPromotion");
                                int CarId = jsonArray.getJSONObject(i).getInt("Id");
                                double waitingCostperMin = jsonArray.getJSONObject(i).getDouble("WaitingPerMinuteCost");
                                double HourCost = jsonArray.getJSONObject(i).getDouble("HourCost");
                                double OpenDoorPrice = jsonArray.getJSONObject(i).getDouble("OpenDoorPrice");
                                double KilometerCost = jsonArray.getJSONObject(i).getDouble("KilometerCost");
                                String carName_En = jsonArray.getJSONObject(i).getString("EnglishName");
                                String carName_Ar = jsonArray.getJSONObject(i).getString("ArabicName");

                                final CarType btn_carType = new CarType(IsServiceProvider, carName_En,
                                        carName_Ar, hasReservation, CarId, waitingCostperMin,
                                        HourCost, OpenDoorPrice, KilometerCost, SupportPromotion);
                                AppStateContext.mbtnCarTypes.add(btn_carType);

                                btn.setTag(btn_carType);
                                if (LanguageHelper.getCurrentLanguage(MainActivity.this).equals("en")) {
                                    btn.setText(carName_En);

                                } else {
                                    btn.setText(carName_Ar);
                                }

                                // Same selection rule as ShowbtnCarTypes: the first type when none
                                // has been chosen, otherwise the button whose CarId matches the
                                // chosen type.
                                if (AppStateContext.mCarType == null) {

                                    setSelectedCarType(btn, btn_carType);
                                }
                                else if (CarId == AppStateContext.mCarType.CarId)
                                {
                                    setSelectedCarType(btn, AppStateContext.mCarType);
                                }
                                btn.setOnClickListener(new OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        CarType mbtn_carType = (CarType) btn.getTag();
                                        setSelectedCarType(btn, mbtn_carType);
                                    }

                                });
                                if (IsServiceProvider)
                                    grpServiceProvider.addView(btn);
                                else
                                    careTypesLout.addView(btn);
                            }
                        }
                    }
                    break;
                    default:
                        SimpleAlertDialog wrongDialog = new SimpleAlertDialog(MainActivity.this, getString(R.string.couldnt_connect), "");
                        wrongDialog.show();
                        break;
                }

            } catch (Exception e)
            {
                e.printStackTrace();
                SimpleAlertDialog wrongDialog = new SimpleAlertDialog(MainActivity.this, getString(R.string.couldnt_connect), "");
                wrongDialog.show();
            }
        }
    }

    /**
     * Begin the SignalR connection
     */
    public class SetupTheHub extends AsyncTask<Void, String, HubProxy>
    {
        /**
         * Factory for the shared hub connection, obtained with the stored access token.
         */
        HubFactory hubFactory;

        @Override
        protected HubProxy doInBackground(Void... params)
        {
            hubFactory = HubFactory.getInstance(MainActivity.this,
                    SharedPrefHelper.getSharedString
                            (MainActivity.this, "accessToken"));

            // forceStop is cleared because logout and secondLogin set it before stopping the
            // previous connection.
            hubFactory.forceStop = false;
            return hubFactory.getTheHub();
        }

        @Override
        protected void onPostExecute(HubProxy hubProxy) {
            // Shows the connection state in the menu as soon as getTheHub returns.
            updateTitleConnection(HubFactory.connection.getState());
        }
    }

}
