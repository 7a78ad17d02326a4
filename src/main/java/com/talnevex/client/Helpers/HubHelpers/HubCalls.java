/*
 * Sends client calls to a SignalR hub held in HubFactory's static connection and hub fields, and
 * turns failures into app-level signals. Each method checks that the connection is Connected and
 * the hub is non-null, then invokes a named server method with positional arguments and logs
 * success. Most methods broadcast a failure event through BroadcastHelper when the server reports
 * an error, when not connected, or when invoking throws. sendCreditUpdate instead shows a logout
 * dialog, and ImConnected only logs. The calls return before the server answers, and outcomes
 * arrive later through the done and onError callbacks.
 */
package com.talnevex.client.Helpers.HubHelpers;

import android.content.Context;
import android.util.Log;

import com.talnevex.client.Dialogs.SimpleAlertDialog;
import com.talnevex.client.Helpers.BroadCastHelper.BroadcastHelper;
import com.talnevex.client.Model.ReservationModel;
import com.talnevex.client.R;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;

public class HubCalls {
    /**
     * Stored by the constructor; the static methods take their own context instead.
     */
    Context mContext;

    public HubCalls(Context mcontext) {
        this.mContext = mcontext;
    }

    public static void sendCreditUpdate(final Context context, int Credit) {

        try {
            // A null HubFactory.connection throws here, and the catch below then treats it like
            // any other failure.
            if (HubFactory.connection.getState()== ConnectionState.Connected && HubFactory.hub!=null){
            HubFactory.hub.invoke("UpdateClientCredit").done(new Action<Void>() {
                @Override
                public void run(Void aVoid) throws Exception {
                    Log.v("WaslTaxi", "UpdateClientCredit Ok");
                }
            }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable throwable) {
                    Log.v("WaslTaxi", "UpdateClientCredit Error");
                    // Every failure path of this method shows the logout_please dialog rather than
                    // sending a broadcast, so context must be able to host a dialog.
                    new SimpleAlertDialog(context, context.getString(R.string.logout_please), "").show();
                }
            });
}else {
              new SimpleAlertDialog(context, context.getString(R.string.logout_please), "").show();
          }
        } catch (Exception ex) {
            ex.printStackTrace();
            new SimpleAlertDialog(context, context.getString(R.string.logout_please), "").show();
        }
    }

    public static void ImConnected(final Context context) {
        try {
            // Unlike the other calls, every failure here, including not being connected, is only
            // logged and the user is told nothing.
            if (HubFactory.connection.getState()== ConnectionState.Connected && HubFactory.hub!=null) {
                HubFactory.hub.invoke("imconnected").done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        Log.v("WaslTaxi", "ImConnected Ok");
                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.v("WaslTaxi", "ImConnected Error");
                    }
                });
            }
        } catch (Exception ex) {
ex.printStackTrace();
        }
    }


    public static void ClientSendReservation(final Context context, int CarTypeId, ReservationModel model) {
        try {
            if (HubFactory.connection.getState()== ConnectionState.Connected && HubFactory.hub!=null) {
                // invoke passes arguments by position, so their order and types must match the
                // server method's parameter list. The order is car type, start time, start and end
                // addresses, start latitude and longitude, end latitude and longitude, country,
                // payment type, reservation type.
                HubFactory.hub.invoke("NewReservation",
                    CarTypeId,
                    model.startDateTime,
                    model.startPlaceAddress,model.endPlaceAddress,model.strtPlaceLatitude,
                    model.strtPlacelongitude,model.endPlaceLatitude,model.endPlacelongitude,model.countryId,model.paymentType_id, model.ReservationTypeId).done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        Log.v("WaslTaxi", "Reservation Ok");
                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.v("WaslTaxi", "Reservation Error");
                        BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_RESERVATION_BROADCAST_METHOD, context);
                    }
                });
            } else {
                // The same failure event is sent whether the hub is down, invoking throws, or the
                // server rejects the call, so receivers cannot tell these causes apart.
                BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_RESERVATION_BROADCAST_METHOD, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_RESERVATION_BROADCAST_METHOD, context);
        }
    }

    public static void clientRateTrip(final Context context, int TripId, int driverRate, int carRate) {
        try {

            if (HubFactory.connection.getState()== ConnectionState.Connected && HubFactory.hub!=null) {

                // Trip id, driver rating and car rating are sent positionally, in that order.
                HubFactory.hub.invoke("rateTrip",
                    TripId, driverRate, carRate).done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        Log.v("WaslTaxi", "ClientRateTrip Ok");

                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.v("WaslTaxi", "ClientRateTrip Error");
                        BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_RATE_BROADCAST_METHOD, context);
                    }
                });
            } else {
                BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_RATE_BROADCAST_METHOD, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_RATE_BROADCAST_METHOD, context);
        }
    }


    /**
     * PhaseNumber is final so that both callbacks can include it in their log lines.
     */
    public static void GetPhase(final Context context, final int PhaseNumber, double LttFrom, double LngFrom, String placeFrom, int carTypeId, int paymentTypeId, int ApplicationId, double LttTo, double LngTo, String placeTo) {
        Log.v("getPhaseLtLng", LttFrom + " " + LngFrom);
        try {
            if (HubFactory.connection.getState()== ConnectionState.Connected && HubFactory.hub!=null) {
            // The origin triple of latitude, longitude and place comes before the car type,
            // payment type and application ids, and the destination triple comes last. Swapping
            // them would send the wrong points to the server.
            HubFactory.hub.invoke("getPhase", PhaseNumber, LttFrom, LngFrom, placeFrom, carTypeId, paymentTypeId, ApplicationId, LttTo, LngTo, placeTo).done(new Action<Void>() {
                @Override
                public void run(Void aVoid) throws Exception {
                    Log.v("WaslTaxi", "getphase Ok " + PhaseNumber);
                }
            }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable throwable) {
                    Log.v("WaslTaxi", "getPhase Error" + PhaseNumber);
                    throwable.printStackTrace();
                    BroadcastHelper.sendInform(BroadcastHelper.GET_PHASE_HUB_ERROR_BROADCAST_METHOD, context);
                }
            });
              } else {
                BroadcastHelper.sendInform(BroadcastHelper.GET_PHASE_HUB_ERROR_BROADCAST_METHOD, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BroadcastHelper.sendInform(BroadcastHelper.GET_PHASE_HUB_ERROR_BROADCAST_METHOD, context);
        }
    }


    public static void ClientSendMessage(final Context context, int driverId, String message) {
        try {
            if (HubFactory.connection.getState()== ConnectionState.Connected && HubFactory.hub!=null) {

                // The driver id and text are sent as given. A failure is announced with the
                // message-specific event so that the chat view can react separately from other
                // errors.
                HubFactory.hub.invoke("ClientSendMessage",
                    driverId, message).done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        Log.v("WaslTaxi", "ClientSendMessage Ok");

                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.v("WaslTaxi", "ClientSendMessage Error");
                        BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_MESSAGE_BROADCAST_METHOD, context);
                    }
                });
            } else {
                BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_MESSAGE_BROADCAST_METHOD, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_SEND_MESSAGE_BROADCAST_METHOD, context);
        }
    }

    public static void cancelWaiting(final Context context, final int driverId, String reason, int callId) {
        try {
            if (HubFactory.connection.getState()== ConnectionState.Connected && HubFactory.hub!=null) {

                HubFactory.hub.invoke("cancel_Waiting",
                    driverId, reason, callId).done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        Log.v("WaslTaxi", "cancelWaiting Ok");
                        // This is the only call in this class that also broadcasts on success, so
                        // receivers hear either the success event or the failure event, but not
                        // both, for a given outcome.
                        BroadcastHelper.sendInform(BroadcastHelper.SUCCESS_CANCEL_BROADCAST_METHOD, context);

                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.v("WaslTaxi", "cancelWaiting Error");
                        BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_CACEL_WAITING_BROADCAST_METHOD, context);
                    }
                });
            } else {
                BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_CACEL_WAITING_BROADCAST_METHOD, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BroadcastHelper.sendInform(BroadcastHelper.HUB_FAIL_CACEL_WAITING_BROADCAST_METHOD, context);
        }
    }


    public static void ClientReplay(final Context context, boolean accept, int driverId) {

        try {
            if (HubFactory.connection.getState()== ConnectionState.Connected && HubFactory.hub!=null) {

                // The accept flag comes before the driver id in the server call.
                HubFactory.hub.invoke("ClientReplay",
                    accept, driverId).done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        Log.v("WaslTaxi", "ClientReplay Ok");

                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.v("WaslTaxi", "ClientReplay Error");
                        // All failure paths here report the general hub connection error event
                        // rather than an event specific to this call.
                        BroadcastHelper.sendInform(BroadcastHelper.HUB_CONNECTION_ERROR_BROADCAST_METHOD, context);
                    }
                });
            } else {
                BroadcastHelper.sendInform(BroadcastHelper.HUB_CONNECTION_ERROR_BROADCAST_METHOD, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BroadcastHelper.sendInform(BroadcastHelper.HUB_CONNECTION_ERROR_BROADCAST_METHOD, context);
        }
    }
}
