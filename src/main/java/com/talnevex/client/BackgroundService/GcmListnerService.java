/*
 * Receives push messages and turns each into a call on the AppStateContext singleton.
 * onMessageReceived reads the "AllBody" extra as a JSON object with "message", "body" and
 * "messageKey". goToState then switches on "message". Most cases parse "body" as a second JSON
 * object, pull typed fields from it and pass them on with the key. Only the substract, cars,
 * reservation-done, reservation-confirm and start-reservation cases first compare the key with a
 * field held in AppStateContext. Every parse or dispatch failure is caught and logged, so a bad
 * push is dropped without any state change.
 */
package com.talnevex.client.BackgroundService;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.talnevex.client.AppContextStateData.AppStateContext;

import org.json.JSONObject;

public class GcmListnerService extends GcmListenerService {
    private final String TAG = "push_message";

    /**
     * The values of these constants are the "message" strings that goToState matches. They must
     * equal exactly, including case, what the server sends.
     */
    public static final String SUBSTRACT = "substract";
    public static final String CARS = "cars";

    public static final String CANCEL_COMMING = "CancelComing";

    public static final String DRIVER_REPLY = "DriverReply";
    public static final String DRIVER_HERE = "DriverHere";
    public static final String DRIVER_UPDATE = "driverUpdate";
    public static final String START_TRIP = "StartTrip";
    public static final String TRIP_SUMMARY = "TripSummary";
    public static final String TRIP_UPDATE = "TripUpdate";
    public static final String BAD_RESERVATION = "BadReservation";

    public static final String RESERVATIONDONE = "ReservationDone";
    public static final String RESERVATIOCONFIRM = "reservationConfirm";
    public static final String START_RESERVATIONTRIP = "StartReservation";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.v("push_data", "" + data);
        try {
            // If "AllBody" is missing or is not valid JSON, the JSONObject constructor throws and
            // the push is dropped in the catch below.
            String AllBody = data.getString("AllBody");
            Log.v("push_messsage", "AllBody: " + AllBody);

            JSONObject jsonObject = new JSONObject(AllBody);
            String message = jsonObject.getString("message");
            String body = jsonObject.getString("body");
            // getString throws when a key is missing, so all three fields must be present before
            // anything is dispatched.
            String messageKey = jsonObject.getString("messageKey");

            Log.v("push_messsage", "Message: " + message);
            Log.v("push_messsage", "body: " + body);
            Log.v("push_messsage", "messageKey: " + messageKey);

            goToState(message, messageKey, body);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * A state that matches no case is ignored. Each case has its own try/catch, so a bad body only
     * skips that one message.
     */
    private void goToState(String state, String messageKey, String body) {

        switch (state) {

            case SUBSTRACT:
                try {
                    JSONObject object = new JSONObject(body);
                    int currentCredit = object.getInt("currentCredit");
                    int LastCredit = object.getInt("LastCredit");
                    int substractedCredit = object.getInt("substractedCredit");


                    // The call is skipped when the incoming key equals the value already in
                    // substractMessageKey. Because equals is called on that field, a null there
                    // throws and ends in the catch.
                    if (!AppStateContext.getInstance(this).substractMessageKey.equals(messageKey)) {
                        Log.v(TAG, "substract_push");
                        AppStateContext.getInstance(this).substract(messageKey, LastCredit, substractedCredit, currentCredit);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case CARS:
                try {
                    // This case does not parse the body. The raw body string is passed to cars()
                    // as it is.
                    if (!AppStateContext.getInstance(this).carsMessageKey.equals(messageKey)) {
                        Log.v(TAG, "cars_push");
                        AppStateContext.getInstance(this).cars(messageKey, body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case CANCEL_COMMING:
                try {
                    JSONObject job = new JSONObject(body);
                    int DriverId = job.getInt("DriverId");
                    int CallId = job.getInt("CallId");
                    String Reason = job.getString("Reason");
                    // This case and the driver-reply, driver-here, driver-update, start-trip,
                    // trip-update and trip-summary cases make no key comparison here. Each message
                    // is passed on whatever its key.
                    AppStateContext.getInstance(this).CancelComing(messageKey, CallId, DriverId, Reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case DRIVER_REPLY:
                try {
                    JSONObject jsob = new JSONObject(body);
                    // getBoolean also accepts the strings "true" or "false". Any other value
                    // throws.
                    Boolean Accept = jsob.getBoolean("Accept");
                    int DriverId = jsob.getInt("DriverId");
                    int CallId = jsob.getInt("CallId");


                    AppStateContext.getInstance(this).DriverReply(messageKey, Accept, DriverId, CallId);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;

            case DRIVER_HERE:
                try {
                    JSONObject jsOb = new JSONObject(body);
                    int DriverId = jsOb.getInt("DriverId");

                    AppStateContext.getInstance(this).DriverHere(messageKey, DriverId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case DRIVER_UPDATE:
                try {
                    JSONObject obj = new JSONObject(body);
                    // Lat and Lng are boxed Doubles taken from getDouble, which also parses
                    // numeric strings such as "35.7".
                    Double Lat = obj.getDouble("Lat");
                    Double Lng = obj.getDouble("Lng");
                    int DriverId = obj.getInt("DriverId");

                    AppStateContext.getInstance(this).driverUpdate(messageKey, DriverId, Lat, Lng);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case START_TRIP:
                try {
                    JSONObject object = new JSONObject(body);
                    int TripId = object.getInt("TripId");

                    AppStateContext.getInstance(this).StartTrip(messageKey, TripId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TRIP_UPDATE:
                try {
                    JSONObject theJob = new JSONObject(body);
                    int TripId = theJob.getInt("TripId");
                    Double Lat = theJob.getDouble("Lat");
                    Double Lng = theJob.getDouble("Lng");

                    AppStateContext.getInstance(this).tripUpdate(messageKey, TripId, Lat, Lng);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TRIP_SUMMARY:
                try {
                    JSONObject json = new JSONObject(body);
                    Double Cost = json.getDouble("Cost");
                    int Status = json.getInt("Status");
                    int substractedCredit = json.getInt("substractedCredit");
                    Double Distance = json.getDouble("Distance");
                    int LastPromotion = json.getInt("LastPromotion");
                    int tripid = json.getInt("tripid");
                    Double payableCash = json.getDouble("payableCash");
                    int CurrentPromotion = json.getInt("CurrentPromotion");


                    // Unlike the other cases, this one goes through the static field that
                    // ClientService.doStart fills instead of calling AppStateContext.getInstance.
                    // It therefore needs that service to have started.
                    ClientService.mAppStateContext.TripSummary(messageKey, Status, tripid, Cost, Distance, LastPromotion, substractedCredit, CurrentPromotion, payableCash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A bad-reservation push is recognised but causes no action.
            case BAD_RESERVATION:
                break;


            case RESERVATIONDONE:
                try {
                    JSONObject json = new JSONObject(body);
                    int ReservationId = json.getInt("ReservationId");

                    if (!AppStateContext.getInstance(this).reservationDonemessageKey.equals(messageKey)) {
                        AppStateContext.getInstance(this).ReservationDone(messageKey, ReservationId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case RESERVATIOCONFIRM:
                try {
                    JSONObject job = new JSONObject(body);
                    int ReservationId = job.getInt("ReservationId");
                    Boolean accept = job.getBoolean("Accepted");
                    // Here the driver id comes from the "Driver" field. The start-reservation case
                    // uses "DriverId".
                    int driverId = job.getInt("Driver");

                    if (!AppStateContext.getInstance(this).reservationConfirmmessageKey.equals(messageKey)) {
                        AppStateContext.getInstance(this).reservationConfirm(messageKey, driverId, ReservationId, accept);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case START_RESERVATIONTRIP:
                try {

                    JSONObject jsonObject = new JSONObject(body);
                    String DriverNumber = jsonObject.getString("DriverNumber");
                    String CarModel = jsonObject.getString("CarModel");
                    String DriverName = jsonObject.getString("DriverName");
                    Double DriverLng = jsonObject.getDouble("DriverLng");
                    Double DriverLat = jsonObject.getDouble("DriverLat");
                    String plateNumber = jsonObject.getString("plateNumber");
                    int ReservationId = jsonObject.getInt("ReservationId");
                    Boolean HasImage = jsonObject.getBoolean("HasImage");
                    int driverId = jsonObject.getInt("DriverId");


                    if (!AppStateContext.getInstance(this).startReservationMessageKey.equals(messageKey)) {
                        // The arguments are passed in a different order from the one they are read
                        // in. Reservation and driver ids come first, the coordinates last, with
                        // latitude before longitude.
                        AppStateContext.getInstance(this).StartReservation(messageKey, ReservationId, driverId, HasImage, CarModel, plateNumber, DriverName, DriverNumber, DriverLat, DriverLng);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }

    }
}
