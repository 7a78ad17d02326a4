/*
 * Keeps the client's ride state in static fields and reacts to hub messages that move a ride from
 * calling, through driver acceptance and arrival, to the trip and its summary, and that handle
 * reservations. Each handler checks clientState, and for some messages the last seen message key,
 * so repeated or out-of-order messages are dropped before any state changes. An accepted message
 * updates the shared fields, writes trips, coordinates or reservations through DatabaseHandler,
 * shows a notification and sends a named broadcast so screens can redraw from these fields.
 * Background work (distance lookup, photo download, waiting timer, GPS listener) reports back the
 * same way: it fills fields and then broadcasts. mContext must be set before any handler runs, and
 * handler must be set before a trip starts.
 */
package com.talnevex.client.AppContextStateData;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talnevex.client.BackgroundService.ClientService;
import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.BroadCastHelper.BroadcastHelper;
import com.talnevex.client.Helpers.GoogleServiceHelper.DistanceAndTimeInterface;
import com.talnevex.client.Helpers.GoogleServiceHelper.DownloadEstimatedDistanceAndTime;
import com.talnevex.client.Helpers.GpsHelper.GPSHelper;
import com.talnevex.client.Helpers.HubHelpers.HubCalls;
import com.talnevex.client.Helpers.JsonHelper.CountryHelper;
import com.talnevex.client.Helpers.JsonHelper.JsonParser;
import com.talnevex.client.Helpers.LocationAddressHelper.LocationAddressHelper;
import com.talnevex.client.Helpers.MapHelper.MarkerGenerator;
import com.talnevex.client.Helpers.NotificationHelper.NotificationHelper;
import com.talnevex.client.Model.Car;
import com.talnevex.client.Model.CarType;
import com.talnevex.client.Model.Coordinates;
import com.talnevex.client.Model.ReservationModel;
import com.talnevex.client.Model.Trip;
import com.talnevex.client.Model.TripCoordinates;
import com.talnevex.client.R;
import com.talnevex.client.ServiceHandlers.ImageDownloader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppStateContext {
    /**
     * callingTimer is only cancelled here, when a driver accepts. waitingDriverTimer counts from
     * acceptance and is cancelled when the driver arrives, dies or cancels.
     */
    public static Timer callingTimer, waitingDriverTimer;
    public static int phaseTimerCounter = 0;
    /**
     * Latest cars received while calling. A driver's acceptance counts only if his car is in this
     * list.
     */
    public static List<Car> carList;
    public static Coordinates clientCoordinates;
    public static String clientAddress = "";
    public static Handler handler;
    public static GPSHelper mGpsHelper;
    public static Car acceptedDriver;
    /**
     * Replaced by updateCurrentClientLocation. The trip GPS listener passes the current value back
     * unchanged.
     */
    public static int clientCountryId = CountryHelper.SUIDI_ARABIA_COUNTRY_ID;
    /**
     * Search phase, 1 to 4, which picks the camera zoom and the search radius. Any other value
     * falls back to the phase 1 values.
     */
    public static int phaseNumber = 1;
    /**
     * Seconds since the waiting timer started. It is incremented on the timer's own thread.
     */
    public static long waiting_timer_seconds;
    /**
     * Current step of the ride, one of the six constants below. It starts as FREE.
     */
    public static int clientState = 1;
    /**
     * Normal order is FREE, INCALL, WAITING_DRIVER (call accepted or reservation started),
     * WAITING_TRIP (driver arrived), INTRIP, END_TRIP. CancelComing returns WAITING_DRIVER or
     * WAITING_TRIP to FREE.
     */
    public static final int FREE = 1;
    public static final int INCALL = 2;
    public static final int WAITING_DRIVER = 3;
    public static final int WAITING_TRIP = 4;
    public static final int INTRIP = 5;
    public static final int END_TRIP = 6;
    public static String driverMessage = "";
    /**
     * Trip being built up. StartTrip sets id, driver and start time; substract and TripSummary
     * fill the credit fields; TripSummary fills the rest.
     */
    public static Trip lastTrip = new Trip();
    public static String clientStartAddress = "", clientEndAddress = "";
    /**
     * Distance counted by the GPS listener in steps of 25. It is reset to -25 each time listening
     * starts.
     */
    public static Double clientTripDistance = 0.0;
    public static AppStateContext mAppStateContext = null;
    public static MarkerGenerator markerGenerator;
    public static ReservationModel mLastReservationData;
    /**
     * Key of the last handled message of each kind. A message whose key equals the stored one is
     * treated as a repeat and ignored.
     */
    public static String reservationDonemessageKey = "0", reservationConfirmmessageKey = "0", startReservationMessageKey = "0";
    /**
     * True from StartReservation until TripSummary.
     */
    public static boolean IS_RESERVATION_TRIP = false;
    public static String carsMessageKey = "0";
    public static String substractMessageKey = "0";
    /**
     * Call id taken from the accepted DriverReply.
     */
    public static int CALL_ID = 0;
    public static String DRIVER_CANCEL_REASON = "";
    public static List<CarType> mbtnCarTypes;
    public static CarType mCarType;


    private final String TAG = "hubReceiver";

    /**
     * Used by every handler for broadcasts, notifications, the database and the service. It is
     * replaced on every getInstance call.
     */
    public static Context mContext;

    public AppStateContext(Context mcontext) {
        mContext = mcontext;
        markerGenerator = MarkerGenerator.getInstance();

    }

    /**
     * Creates the single instance only on the first call. Later calls just swap in the new
     * context, so all handlers use the latest caller's context.
     */
    public static AppStateContext getInstance(Context mcontext) {
        mContext = mcontext;
        if (mAppStateContext == null) {
            mAppStateContext = new AppStateContext(mcontext);
        }

        return mAppStateContext;
    }

    public static void updateCurrentClientLocation(Coordinates mclientCoordinates, String mclientAddress, int CountryId) {
        clientCoordinates = mclientCoordinates;
        clientAddress = mclientAddress;
        clientCountryId = CountryId;
    }


    /**
     * Each wider search phase zooms out one level, so phase 1 gives 12 and phase 3 gives 10. A
     * phase outside 1 to 4 keeps 12.
     */
    public static float getCameraZoom() {
        float Czoom = 12;
        switch (phaseNumber) {
            case 1:
                Czoom = 12;
                break;
            case 2:
                Czoom = 11;
                break;
            case 3:
                Czoom = 10;
                break;

            case 4:
                Czoom = 9;
                break;
        }

        return Czoom;
    }

    /**
     * The radius grows with the phase: 5000, 10000, 25000 and 50000 for phases 1 to 4, so
     * phaseNumber 2 returns 10000. Any other phase gives 5000.
     */
    public static int getRaduis() {
        int raduis = 5000;
        switch (phaseNumber) {
            case 1:
                raduis = 5000;
                break;
            case 2:
                raduis = 10000;
                break;

            case 3:
                raduis = 25000;
                break;

            case 4:
                raduis = 50000;
                break;
        }


        return raduis;
    }


    /**
     * The message key is recorded before the state check. A repeated key is therefore dropped even
     * if its first copy arrived outside INCALL and was not applied.
     */
    public void cars(String messageKey, String cars) {
        Log.v(TAG, "cars" + cars + " " + messageKey);
        if (carsMessageKey.equals(messageKey))
            return;

        carsMessageKey = messageKey;

        // Car lists are used only while calling.
        if (clientState != INCALL)
            return;

        // Clearing empties the old list for anyone still holding that reference before it is
        // replaced by the parsed one.
        if (carList != null)
            carList.clear();
        carList = JsonParser.getCarsFromString(cars);
        BroadcastHelper.sendInform("drawCars", mContext);
    }

    /**
     * Acts only on an acceptance that arrives while INCALL from a driver in carList. It then stops
     * the calling timer, stores the call id, replies through the hub, starts ClientService if
     * needed, starts the distance lookup and photo download, and starts the waiting timer.
     * Rejections and replies from unknown drivers change nothing.
     */
    public void DriverReply(String messageKey, Boolean accept, int DriverId, int callId) {
        Log.v(TAG, "driverReply :" + DriverId + "," + accept);

        if (clientState == WAITING_DRIVER)
            Log.v(TAG, "driverReply :" + DriverId + ",ignored");
        else {

            // Only a driver of the last car list can be accepted: his car, place and phone come from it.
            if (accept && clientState == INCALL && getCarWithDriverId(DriverId) != null) {
                if (callingTimer != null)
                    callingTimer.cancel();
                // The state changes before the background work starts, so a second acceptance for
                // the same call hits the WAITING_DRIVER branch above and is only logged.
                clientState = WAITING_DRIVER;
                CALL_ID = callId;
                acceptedDriver = getCarWithDriverId(DriverId);
                HubCalls.ClientReplay(mContext, true, acceptedDriver.id);
                if (!ClientService.isRun) {
                    mContext.startService(new Intent(mContext, ClientService.class));
                }
                // Both run asynchronously and send their own broadcasts when results arrive. The
                // driverAccept broadcast below does not wait for them.
                getEstimatedDistanceAndTime();
                downloadDriverPhoto();
                BroadcastHelper.sendInform("driverAccept", mContext);
                initWaitingTimer();

            }
        }
    }

    /**
     * A photo is fetched only for drivers flagged hasImage. The URL is the configured base plus
     * the driver id and .png, so driver 42 gives base + "42.png". The bitmap is stored on
     * acceptedDriver before setDriverPhoto is broadcast.
     */
    private void downloadDriverPhoto() {
        if (acceptedDriver.hasImage) {
            ImageDownloader mImageLoader = new ImageDownloader(AppConfig.DRIVER_PHOTO_URL + acceptedDriver.id + ".png", new ImageDownloader.ImageLoaderListener() {
                @Override
                public void onImageDownloaded(Bitmap bmp) {
                    acceptedDriver.driverPhoto = bmp;
                    BroadcastHelper.sendInform("setDriverPhoto", mContext);
                }
            });
            mImageLoader.execute();
        }
    }

    /**
     * Estimates are blanked first so screens show nothing stale while the lookup runs. Without
     * client coordinates no lookup is made and they stay empty.
     */
    private void getEstimatedDistanceAndTime() {
        acceptedDriver.estimatedDistance_En = "";
        acceptedDriver.estimatedDistance_Ar = "";
        acceptedDriver.estimatedTime_En = "";
        acceptedDriver.estimatedTime_Ar = "";

        if (clientCoordinates != null) {
            new DownloadEstimatedDistanceAndTime(new LatLng(clientCoordinates.getLatitude(), clientCoordinates.getLongitude()), new LatLng(acceptedDriver.lattitude, acceptedDriver.longitude), new DistanceAndTimeInterface() {
                @Override
                public void OnDistanceAndTimeDownloaded(String Distance, String Duration, PolylineOptions lineOptions) {
                    // English texts are kept as received, and Arabic copies are made by word
                    // replacement. Longer words are replaced before their prefixes: km before m,
                    // mins before min, hours before hour, days before day. So "12 mins" becomes 12
                    // plus the Arabic word for minute, with no stray s.
                    String mDistance, mDuration;

                    // Arabic versions of the distance and duration texts
                    mDistance = Distance.replaceAll("km", "كيلو متر");
                    mDistance = mDistance.replaceAll("m", "متر");

                    mDuration = Duration.replaceAll("mins", "دقيقة");
                    mDuration = mDuration.replaceAll("min", "دقيقة");
                    mDuration = mDuration.replaceAll("hours", "ساعات");
                    mDuration = mDuration.replaceAll("hour", "ساعة");
                    mDuration = mDuration.replaceAll("days", "ايام");
                    mDuration = mDuration.replaceAll("day", "يوم");

                    acceptedDriver.estimatedDistance_Ar = mDistance;
                    acceptedDriver.estimatedTime_Ar = mDuration;
                    acceptedDriver.estimatedDistance_En = Distance;
                    acceptedDriver.estimatedTime_En = Duration;
                    // The route polyline from the lookup is kept for drawing the driver's path.
                    acceptedDriver.lineOptions = lineOptions;

                    BroadcastHelper.sendInform("setEstimatedDistanceTime", mContext);

                }
            }).execute("");
        }
    }

    /**
     * Creates a fresh Timer on each call. The task runs at once and then about every second on the
     * timer's thread, so the counter reads 1 immediately and every tick is broadcast.
     */
    private void initWaitingTimer() {
        waitingDriverTimer = new Timer();
        waiting_timer_seconds = 0;

        waitingDriverTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                waiting_timer_seconds++;
                BroadcastHelper.sendInform("updateWaitingTimer", mContext);
            }
        }, 0, 1000);

    }

    /**
     * Linear search by id that returns the first match. It returns null when the list is missing
     * or holds no such driver.
     */
    private Car getCarWithDriverId(int Id) {
        if (carList != null) {
            for (Car car : carList) {
                if (car.id == Id)
                    return car;
            }
        }
        return null;
    }


    /**
     * Stores credit figures on lastTrip and broadcasts them. It is guarded only by the message
     * key, not by clientState, so it applies in any state.
     */
    public void substract(String MessageKey, int lastCredit,
                          int substractedPoints, int CurrentCredit) {
        Log.v(TAG, "substract :" + lastCredit + " " + substractedPoints + " " + CurrentCredit);
        if (substractMessageKey.equals(MessageKey))
            return;
        substractMessageKey = MessageKey;
        lastTrip.LastPromotion = lastCredit;
        lastTrip.substractedCredit = substractedPoints;
        lastTrip.CurrentPromotion = CurrentCredit;
        BroadcastHelper.sendInform("substractPoints", mContext);
    }

    /**
     * Moves WAITING_DRIVER to WAITING_TRIP when the accepted driver reports arrival. The state
     * test comes first, so acceptedDriver is read only after a driver has been set.
     */
    public void DriverHere(String messageKey, int DriverId) {
        Log.v(TAG, "driverHere :" + DriverId);

        if (clientState != WAITING_DRIVER || DriverId != acceptedDriver.id)
            return;
        clientState = WAITING_TRIP;
        Log.v(TAG, "clientstate :4");
        // The waiting time stops counting once the driver is here.
        if (waitingDriverTimer != null)
            waitingDriverTimer.cancel();

        NotificationHelper.ShowNotification(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.driver_is_here), NotificationHelper.DRIVER_HERE_NOTIFICATION_ID);
        BroadcastHelper.sendInform("driverHere", mContext);
    }

    /**
     * Moves the accepted driver's position while he is on the way. Once the trip starts,
     * tripUpdate takes over this role.
     */
    public void driverUpdate(String messageKey, int DriverId, double lat, double lng) {
        Log.v(TAG, "driverUpdate : " + DriverId + " " + lat + "," + lng);
        if (clientState != WAITING_DRIVER || DriverId != acceptedDriver.id) {
            Log.v(TAG, "driverUpdate ignored : " + DriverId + " " + lat + "," + lng);
            return;
        }
        acceptedDriver.lattitude = lat;
        acceptedDriver.longitude = lng;

        BroadcastHelper.sendInform("driverUpdate", mContext);
    }

    /**
     * Starts the trip only from WAITING_TRIP. It records id, driver and start time, saves the
     * trip, copies the current address as the start address, then begins GPS distance counting.
     */
    public void StartTrip(String messageKey, int tripId) {
        Log.v(TAG, "startTrip : " + tripId);
        if (clientState != WAITING_TRIP)
            return;
        lastTrip.id = tripId;
        clientState = INTRIP;
        lastTrip.driverId = acceptedDriver.id;
        lastTrip.startTime = new java.util.Date();
        // The client's current position, when known, is stored as the first coordinate of the
        // trip, and the current address becomes the start address.
        if (clientCoordinates != null)
            new DatabaseHandler(mContext).addTripCoordinates(getTheTripCoordinates(tripId, clientCoordinates.getLatitude(), clientCoordinates.getLongitude()));
        new DatabaseHandler(mContext).startTrip(lastTrip);
        clientStartAddress = clientAddress;
        NotificationHelper.ShowNotification(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.driver_start_trip), NotificationHelper.START_TRIP_NOTIFICATION_ID);
        BroadcastHelper.sendInform("startTrip", mContext);
        startGpsListen();


    }

    /**
     * Runs on handler's thread, so handler must be set first. The counter starts at -25, so the
     * first counted step brings it to 0 and four steps bring it to 75. Each fix is measured from
     * the stored GPSHelper.Lat/Lng. Only a gap over 25 adds 25, updates the client location and
     * address, and moves that reference point. A 60 m jump still adds just 25.
     */
    private void startGpsListen() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clientTripDistance = -25.0;
                mGpsHelper = new GPSHelper(mContext);
                mGpsHelper.setOnLocationChangedListener(new GPSHelper.OnLocationChangedListner() {

                    @Override
                    public void OnLocationChanged(Location location) {

                        // distanceBetween writes the distance in meters into the first element,
                        // and only that element is read.
                        float[] newDistance = new float[30];
                        Location.distanceBetween(GPSHelper.Lat,
                                GPSHelper.Lng, location.getLatitude(),
                                location.getLongitude(), newDistance);

                        float theNewDistance = newDistance[0];

                        // the trip distance grows in steps of 25 m
                        if (theNewDistance > 25) {
                            clientTripDistance += 25;
                            String initAddress = LocationAddressHelper.getLocationAddress(mContext, location.getLatitude(), location.getLongitude());
                            updateCurrentClientLocation(new Coordinates(location.getLatitude(), location.getLongitude()), initAddress, clientCountryId);


                            // The reference moves only after a counted step, so small moves add
                            // up. Three 10 m moves along a line reach 30 from the old point and
                            // add 25 on the third fix.
                            GPSHelper.Lat = location.getLatitude();
                            GPSHelper.Lng = location.getLongitude();
                            BroadcastHelper.sendInform("updateDistanceCounter", mContext);


                        } else {
                            theNewDistance = 0;
                        }


                        Log.v("gps_newDistance", "" + theNewDistance);

                    }
                });
                mGpsHelper.startGpsListen(mContext, android.location.LocationManager.GPS_PROVIDER);
            }
        });


    }

    /**
     * Builds one stored trip point, stamped with the current time.
     */
    private TripCoordinates getTheTripCoordinates(int tripId, double latitude, double longitude) {
        TripCoordinates coordinates = new TripCoordinates();
        coordinates.setLatitude(latitude);
        coordinates.setLongitude(longitude);
        coordinates.fkTripId = tripId;
        coordinates.time = new java.util.Date();
        return coordinates;
    }

    /**
     * During the trip, the driver's reported position both moves his marker and is saved as a trip
     * point. Updates for another trip id or outside INTRIP are dropped.
     */
    public void tripUpdate(String messageKey, int tripId, Double lat, Double lng) {
        Log.v(TAG, "TripUpdate : " + tripId + " ," + lat + "," + lng);

        if (clientState != INTRIP || lastTrip.id != tripId)
            return;
        acceptedDriver.lattitude = lat;
        acceptedDriver.longitude = lng;
        new DatabaseHandler(mContext).addTripCoordinates(getTheTripCoordinates(tripId, lat, lng));
        BroadcastHelper.sendInform("driverUpdate", mContext);


    }

    /**
     * Only stops the waiting timer and broadcasts. clientState stays WAITING_DRIVER.
     */
    public void DriverDead(int DriverId) {
        Log.v(TAG, "DriverDead : " + DriverId);
        if (clientState != WAITING_DRIVER)
            return;
        if (acceptedDriver.id != DriverId)
            return;

        if (waitingDriverTimer != null)
            waitingDriverTimer.cancel();

        BroadcastHelper.sendInform("driverDead", mContext);
    }

    /**
     * The message is stored only while waiting for the driver or the trip. Neither the message key
     * nor the driver id is checked.
     */
    public void Message(String messageKey, String driverId, String message) {
        Log.v(TAG, "driverMessage : " + messageKey + " " + driverId + " " + message);
        if (clientState == WAITING_DRIVER || clientState == WAITING_TRIP) {
            driverMessage = message;
            BroadcastHelper.sendInform("driverMessage", mContext);
        }
    }

    /**
     * Closes the current trip, and only while INTRIP for the same trip id. It sets END_TRIP, takes
     * the current address, kept up to date by the GPS listener, as the end address, copies the
     * server's figures into lastTrip, saves it, then stops GPS.
     */
    public void TripSummary(String messageKey, int Status, int tripId,
                            double cost, double distance, int LastPromotion,
                            int substractedCredit, int CurrentPromotion, double payableCash) {
        Log.v(TAG, "TripSummary : " + messageKey + " " + Status + " " + tripId + " ," + cost + "," + distance + " " + LastPromotion + " " + substractedCredit + " " + CurrentPromotion + " " + payableCash);
        if (clientState != INTRIP || lastTrip.id != tripId)
            return;
        IS_RESERVATION_TRIP = false;
        clientState = END_TRIP;
        clientEndAddress = clientAddress;
        lastTrip.distance = distance;
        lastTrip.cost = cost;
        lastTrip.LastPromotion = LastPromotion;
        lastTrip.substractedCredit = substractedCredit;
        lastTrip.CurrentPromotion = CurrentPromotion;
        lastTrip.payableCash = payableCash;
        lastTrip.endTime = new java.util.Date();

        new DatabaseHandler(mContext).endTrip(lastTrip);
        // The stop is posted to handler, so it runs after the start runnable queued there earlier.
        stopGpsListen();
        NotificationHelper.ShowNotification(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.driver_end_trip), NotificationHelper.End_TRIP_NOTIFICATION_ID);
        BroadcastHelper.sendInform("endTrip", mContext);
    }

    /**
     * If listening never started, mGpsHelper is still null and nothing is stopped.
     */
    private void stopGpsListen() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mGpsHelper != null) {
                    mGpsHelper.stopListen();
                }
            }
        });

    }

    /**
     * Maps the cause code to a notification and a broadcast. Codes 3 and 4 give the same result,
     * and any other code does nothing. No state is checked or changed.
     */
    public void BadReservation(String cause) {
        Log.v(TAG, "BadReservation : " + cause);

        switch (cause) {
            case "1":
                NotificationHelper.ShowNotification(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.bad_reservation), NotificationHelper.BAD_RESERVATION_NOTIFICATION_ID);
                BroadcastHelper.sendInform("badSchedualReservation", mContext);
                break;
            case "2":
                NotificationHelper.ShowNotification(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.car_not_support_reserv), NotificationHelper.BAD_RESERVATION_NOTIFICATION_ID);
                BroadcastHelper.sendInform("carNotSupportReservation", mContext);
                break;

            case "3":
                NotificationHelper.ShowNotification(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.country_not_support_reserv), NotificationHelper.BAD_RESERVATION_NOTIFICATION_ID);
                BroadcastHelper.sendInform("countryNotSupportReservation", mContext);
                break;
            case "4":
                NotificationHelper.ShowNotification(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.country_not_support_reserv), NotificationHelper.BAD_RESERVATION_NOTIFICATION_ID);
                BroadcastHelper.sendInform("countryNotSupportReservation", mContext);
                break;
        }

    }

    /**
     * mLastReservationData must already be filled. It receives the server's reservation id and is
     * saved as a new stored reservation.
     */
    public void ReservationDone(String messageKey, int ReservationId) {
        Log.v(TAG, "ReservationDone :" + ReservationId);
        if (reservationDonemessageKey.equals(messageKey))
            return;
        reservationDonemessageKey = messageKey;
        mLastReservationData.reservation_id = ReservationId;
        new DatabaseHandler(mContext).addReservationData(mLastReservationData);
        NotificationHelper.ShowNotification(mContext,
                mContext.getString(R.string.app_name), mContext.getString(R.string.reservation_pending), NotificationHelper.RESERVATIN_DONE_NOTIFICATION_ID);
        BroadcastHelper.sendInform("reservationDone", mContext);
    }

    /**
     * Records the driver's answer on the stored reservation, looked up by id. clientState is not
     * checked.
     */
    public void reservationConfirm(String messageKey, int DriverId,
                                   int ReservatioinId, boolean accept) {
        Log.v(TAG, "DriverReservationReply : " + accept + " " + ReservatioinId);
        if (reservationConfirmmessageKey.equals(messageKey))
            return;
        reservationConfirmmessageKey = messageKey;
        // The stored reservation status becomes ACCEPTED or REJECTED.
        // StartReservation writes ENDED.
        if (accept) {
            new DatabaseHandler(mContext).updateReservation(ReservatioinId, ReservationModel.ACCEPTED);
            NotificationHelper.ShowNotification(mContext,
                    mContext.getString(R.string.app_name),
                    mContext.getString(R.string.driver_reservation_accepted), NotificationHelper.RESERVATIN_DONE_NOTIFICATION_ID);
            BroadcastHelper.sendInform("reservationAccepted", mContext);
        } else {
            new DatabaseHandler(mContext).updateReservation(ReservatioinId, ReservationModel.REJECTED);
            NotificationHelper.ShowNotification(mContext,
                    mContext.getString(R.string.app_name),
                    mContext.getString(R.string.driver_reservation_rejected), NotificationHelper.RESERVATIN_DONE_NOTIFICATION_ID);
            BroadcastHelper.sendInform("reservationRejected", mContext);

        }

    }

    /**
     * A reservation trip starts only from FREE. acceptedDriver is built from the message fields
     * instead of carList, and the stored reservation is marked ENDED. The rest follows the
     * accepted-call path: service, distance lookup, photo and waiting timer.
     */
    public void StartReservation(String Messagekey, int reservationId,
                                 int DriverId, boolean HasImage, String CarModel, String PlateNumber,
                                 String DriverName, String DriverMobileNumber, Double DriverLat,
                                 Double DriverLng) {
        Log.v(TAG, "StartReservation : " + DriverName);

        // The key is stored only after both checks pass, so a copy dropped for not being FREE does
        // not block a later copy with the same key.
        if (startReservationMessageKey.equals(Messagekey) || clientState != FREE)
            return;
        startReservationMessageKey = Messagekey;

        clientState = WAITING_DRIVER;
        IS_RESERVATION_TRIP = true;
        acceptedDriver = new Car(DriverId, DriverName, DriverMobileNumber,
                HasImage, CarModel, PlateNumber, DriverLat, DriverLng);
        new DatabaseHandler(mContext).updateReservation(reservationId, ReservationModel.ENDED);
        NotificationHelper.ShowNotification(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.start_reservation_trip), NotificationHelper.START_RESERVATION_TRIP_NOTIFICATION_ID);
        if (!ClientService.isRun) {
            mContext.startService(new Intent(mContext, ClientService.class));
        }
        getEstimatedDistanceAndTime();

        downloadDriverPhoto();
        BroadcastHelper.sendInform("startReservation", mContext);
        initWaitingTimer();

    }

    /**
     * Only broadcasts; no state is changed.
     */
    public void SecondLogin(String messageKey) {
        Log.v(TAG, "SecondLogin : " + messageKey);
        BroadcastHelper.sendInform("secondLogin", mContext);

    }

    /**
     * Only logs the number.
     */
    public void imconnected(String mMobileNumber) {
        Log.v(TAG, "imconnected : " + mMobileNumber);
    }

    public void NotApproved() {
        Log.v(TAG, " NotApproved ");
        BroadcastHelper.sendInform("notApproved", mContext);

    }

    /**
     * Only logs the credit; nothing is stored.
     */
    public void CreditUpdated(String mCredit) {
        Log.v(TAG, "CreditUpdated : " + mCredit);
    }

    /**
     * Cancels an accepted driver before the trip starts, and only for the matching driver id. It
     * resets to FREE, stops the waiting timer, stops ClientService if it is running, and keeps the
     * reason for screens to show.
     */
    public void CancelComing(String messageKey, int CallId, int DriverId,
                             String reason) {
        Log.v(TAG, "CancelComing : " + reason + " " + DriverId);
        if (clientState != WAITING_DRIVER && clientState != WAITING_TRIP)
            return;
        if (acceptedDriver.id != DriverId)
            return;
        DRIVER_CANCEL_REASON = reason;
        clientState = FREE;
        if (waitingDriverTimer != null)
            waitingDriverTimer.cancel();
        NotificationHelper.ShowNotification(mContext,
                mContext.getString(R.string.app_name),
                mContext.getString(R.string.driver_cancelled), NotificationHelper.CANCEL_COMMING_NOTIFICATION_ID);
        if (ClientService.isRun) {
            mContext.stopService(new Intent(mContext, ClientService.class));
        }
        BroadcastHelper.sendInform("cancelComming", mContext);
    }
}
