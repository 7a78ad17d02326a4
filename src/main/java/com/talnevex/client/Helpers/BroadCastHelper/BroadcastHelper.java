/*
 * Holds the event names that other code, such as HubCalls, announces to the rest of the app, and
 * sends one of them at a time. sendInform is the only sender here: it wraps the event string in an
 * Intent carrying the shared action and hands it to LocalBroadcastManager.
 */
package com.talnevex.client.Helpers.BroadCastHelper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Every event goes out on the single action BROADCAST_ACTION_NAME, and the event name travels in
 * the "method" extra. The broadcasts stay inside the app: a receiver must register with
 * LocalBroadcastManager for that action and compare the extra against these string values.
 */
public class BroadcastHelper {

    public static final String BROADCAST_ACTION_NAME = "com.talnevex.client";
    public static final String BROADCAST_EXTRA_METHOD_NAME = "method";
    /**
     * Each value below must stay distinct, because the string is the only thing that tells two
     * events apart. Changing one means updating every receiver that compares against it.
     */
    public static final String Driver_MESSAGE_BROADCAST_METHOD = "driverMessage";
    public static final String Driver_UPDATE_LOCATION_BROADCAST_METHOD = "driverUpdate";
    public static final String Driver_Accept_BROADCAST_METHOD = "driverAccept";
    public static final String Driver_HERE_BROADCAST_METHOD = "driverHere";
    public static final String DRAW_CARS_BROADCAST_METHOD = "drawCars";
    public static final String START_TRIP_BROADCAST_METHOD = "startTrip";
    public static final String START_RESERVATION_BROADCAST_METHOD = "startReservation";
    public static final String END_TRIP_BROADCAST_METHOD = "endTrip";
    public static final String DRIVER_DEAD_BROADCAST_METHOD = "driverDead";
    public static final String CANCEL_COMMING_BROADCAST_METHOD = "cancelComming";
    /**
     * HubCalls.cancelWaiting sends this when the server completes the cancel. It is the only
     * success event in this list that HubCalls emits.
     */
    public static final String SUCCESS_CANCEL_BROADCAST_METHOD = "successCancel";
    /**
     * HubCalls sends the HUB_FAIL_* events when a hub call cannot be made, when invoking it
     * throws, or when the server reports an error.
     */
    public static final String HUB_FAIL_SEND_MESSAGE_BROADCAST_METHOD = "failTosendMessage";
    public static final String HUB_FAIL_CACEL_WAITING_BROADCAST_METHOD = "failTocancelWaiting";
    public static final String UPDATE_CONNECTION_STATE_BROADCAST_METHOD = "updateConnection";
    /**
     * HubCalls.GetPhase sends this on any of its failure paths.
     */
    public static final String GET_PHASE_HUB_ERROR_BROADCAST_METHOD = "getPhaseError";
    public static final String HUB_FAIL_SEND_RATE_BROADCAST_METHOD = "failTosendRate";
    public static final String HUB_FAIL_SEND_RESERVATION_BROADCAST_METHOD = "failTosendReservation";
    public static final String HUB_CONNECTION_ERROR_BROADCAST_METHOD = "hubConnectionError";
    public static final String NOT_APPROVED_BROADCAST_METHOD = "notApproved";
    public static final String SECOND_LOGIN_BROADCAST_METHOD = "secondLogin";
    public static final String CAR_NOT_SUPPORT_RESERVATION_BROADCAST_METHOD = "carNotSupportReservation";
    public static final String COUNTRY_NOT_SUPPORT_RESERVATION_BROADCAST_METHOD = "countryNotSupportReservation";
    public static final String BAD_SCHEDUL_RESERVATION_BROADCAST_METHOD = "badSchedualReservation";
    public static final String RESERVATION_ACCEPTED_BROADCAST_METHOD = "reservationAccepted";
    public static final String UPDATE_WAITING_TIMER_BROADCAST_METHOD = "updateWaitingTimer";
    public static final String RESERVATION_DONE_BROADCAST_METHOD = "reservationDone";
    public static final String UPDATE_DISTANCE_COUNTER_BROADCAST_METHOD = "updateDistanceCounter";
    public static final String SUBSTRACT_POINTS_BROADCAST_METHOD = "substractPoints";
    public static final String RESERVATION_REJECTED_BROADCAST_METHOD = "reservationRejected";
    public static final String SET_ESTIMTED_DISATANCE_TIME_BROADCAST_METHOD = "setEstimatedDistanceTime";
    public static final String SET_DRIVER_PHOTO_BROADCAST_METHOD = "setDriverPhoto";
    public static void sendInform(String method,Context context){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_NAME);
        intent.putExtra(BROADCAST_EXTRA_METHOD_NAME,method);
        // With a null context nothing is sent and no error is raised.
        if(context!=null){
            try{
                // sendBroadcast only queues the intent, and matching receivers run later on the
                // main thread. Its boolean result, which tells whether any receiver matched, is
                // ignored, so an event with no registered receiver is simply lost.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }catch(Exception e){
                // Failures are printed and swallowed, so callers never get an exception from here.
                e.printStackTrace();
            }
        }
    }
}
