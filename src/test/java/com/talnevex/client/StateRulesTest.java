/*
 * Feeds push messages straight into GcmListnerService.onMessageReceived and checks which
 * broadcasts AppStateContext sends and how its static state changes. Each push is a JSON object
 * with message, messageKey and body, placed in the AllBody extra. The receiver registered in setUp
 * collects each broadcast's method extra, and sent() drains the main looper before reading and
 * clearing that record. The tests show three guards: an event acts only in its client state, only
 * for the accepted driver or the current trip, and a key that was already used is ignored.
 */
package com.talnevex.client;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.BackgroundService.ClientService;
import com.talnevex.client.BackgroundService.GcmListnerService;
import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Model.Coordinates;
import com.talnevex.client.Model.ReservationModel;
import com.talnevex.client.Model.Trip;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.talnevex.client.AppContextStateData.AppStateContext.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hub and push events: GcmListnerService's dispatch and AppStateContext's guards of state, driver and message key. */
@RunWith(HostRunner.class)
public class StateRulesTest {
    private Application app;
    private GcmListnerService gcm;
    /**
     * Space-separated method names broadcast since the last sent() call.
     */
    private final StringBuilder methods = new StringBuilder();

    @Before
    public void setUp() {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        gcm = Robolectric.setupService(GcmListnerService.class);
        // ClientService's state context and the static handler, client state and position persist
        // across tests, so each is reset here to a free client with no position.
        ClientService.mAppStateContext = getInstance(app);
        handler = new Handler(Looper.getMainLooper());
        clientState = FREE;
        clientCoordinates = null;
        // Only broadcasts on the app's own action are recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                methods.append(intent.getStringExtra("method")).append(' ');
            }
        }, new IntentFilter("com.talnevex.client"));
    }

    /**
     * Passes raw text as AllBody, so tests can send malformed or keyless messages.
     */
    private void raw(String allBody) {
        Bundle data = new Bundle();
        data.putString("AllBody", allBody);
        gcm.onMessageReceived("gcm", data);
    }

    private void push(String message, String key, String body) throws Exception {
        raw(new JSONObject().put("message", message).put("messageKey", key).put("body", body).toString());
    }

    private String sent() {
        // Idling first delivers broadcasts still queued on the main looper, so none are missed.
        shadowOf(Looper.getMainLooper()).idle();
        String sent = methods.toString();
        methods.setLength(0);
        return sent;
    }

    /**
     * Waits until the waiting-driver timer is counting, then cancels it so it cannot fire later in
     * the test.
     */
    private void stopWaitingTimer() {
        Host.waitFor("waiting timer", () -> waiting_timer_seconds > 0);
        waitingDriverTimer.cancel();
        Host.idle(100);
    }

    /**
     * A car in the parser's relaxed JSON with the given id, name "D" plus the id, and a fixed
     * position.
     */
    private static String car(int id) {
        return "{Id:" + id + ",Name:D" + id + ",PhoneNumber:'050',HasImage:false,Lat:24.7,Lng:46.6,CarModel:M,CarPlateNumber:P}";
    }

    /**
     * A trip summary with cost 30, distance 4.5 and payable cash 25 for the given trip id.
     */
    private static String summary(int trip) {
        return "{Cost:30,Status:1,substractedCredit:5,Distance:4.5,LastPromotion:10,tripid:" + trip + ",payableCash:25,CurrentPromotion:5}";
    }

    @Test
    public void rideEventsActInTheirStateForTheAcceptedDriverOnce() throws Exception {
        String cars = "{items:[" + car(1) + "," + car(2) + "]}";
        // None of the pushes up to the assertions act: cars while FREE, k1 again once INCALL, a
        // message with no key, non-JSON text, the wrong-case "Cars", and driver replies before any
        // cars are drawn.
        push("cars", "k1", cars);
        clientState = INCALL;
        push("cars", "k1", cars);
        raw(new JSONObject().put("message", "cars").put("body", cars).toString());
        raw("not json");
        push("Cars", "k2", cars);
        push("DriverReply", "r", "{Accept:false,DriverId:1,CallId:9}");
        push("DriverReply", "r", "{Accept:true,DriverId:1,CallId:9}");
        assertNull(carList);
        assertEquals("", sent());
        // With the state INCALL and key k2, which the wrong-case push did not take up, the cars
        // are drawn.
        push("cars", "k2", cars);
        assertEquals("drawCars ", sent());
        // Driver 3 is not among the drawn cars, so the reply is ignored and the state stays
        // INCALL.
        push("DriverReply", "r", "{Accept:true,DriverId:3,CallId:9}");
        assertEquals(INCALL + " ", clientState + " " + sent());
        // Driver 1 from the drawn list is accepted, even though the ignored replies used the same
        // key r.
        push("DriverReply", "r", "{Accept:true,DriverId:1,CallId:9}");
        stopWaitingTimer();
        assertTrue(sent().contains("driverAccept"));
        // None of these events broadcast: a second reply for call 10, events for driver 2, and
        // StartTrip before the driver is here. Driver 1 and call 9 stay in place.
        push("DriverReply", "r", "{Accept:true,DriverId:2,CallId:10}");
        push("driverUpdate", "u", "{DriverId:2,Lat:1,Lng:2}");
        getInstance(app).DriverDead(2);
        push("DriverHere", "h", "{DriverId:2}");
        push("StartTrip", "t", "{TripId:7}");
        assertEquals("D1 9", acceptedDriver.name + " " + CALL_ID);
        assertEquals("", sent());
        // The accepted driver's update and liveness event both broadcast, and the update moves
        // acceptedDriver.
        push("driverUpdate", "u", "{DriverId:1,Lat:24.8,Lng:46.9}");
        getInstance(app).DriverDead(1);
        assertEquals("driverUpdate driverDead ", sent());
        assertEquals(46.9, acceptedDriver.longitude, 0);
        // Of these five events only the first DriverHere broadcasts. A repeated DriverHere,
        // further updates, DriverDead and a TripUpdate before StartTrip send nothing.
        push("DriverHere", "h", "{DriverId:1}");
        push("DriverHere", "h", "{DriverId:1}");
        push("driverUpdate", "u", "{DriverId:1,Lat:1,Lng:2}");
        getInstance(app).DriverDead(1);
        push("TripUpdate", "p", "{TripId:7,Lat:1,Lng:2}");
        assertEquals("driverHere ", sent());
        // StartTrip now acts. With a client position set, only trip 7's update is relayed as
        // driverUpdate, while trip 8's update and summary are ignored.
        push("StartTrip", "t", "{TripId:7}");
        clientCoordinates = new Coordinates(Host.LAT, Host.LNG);
        push("TripUpdate", "p", "{TripId:8,Lat:1,Lng:2}");
        push("TripSummary", "s", summary(8));
        push("TripUpdate", "p", "{TripId:7,Lat:24.9,Lng:46.8}");
        assertEquals("startTrip driverUpdate ", sent());
        assertEquals(24.9, acceptedDriver.lattitude, 0);
        // The summary ends the trip once and the repeat is ignored. The stored trip takes driver 1
        // and the summary's cost, distance and payable cash.
        push("TripSummary", "s", summary(7));
        push("TripSummary", "s", summary(7));
        assertEquals("endTrip ", sent());
        Trip trip = new DatabaseHandler(app).getAllTrips().get(0);
        assertEquals("7 1 30.0 4.5 25.0", trip.id + " " + trip.driverId + " " + trip.cost + " " + trip.distance + " " + trip.payableCash);
        // Only the first deduction acts. It sets lastTrip's LastPromotion, substractedCredit and
        // CurrentPromotion from LastCredit 20, substractedCredit 20 and currentCredit 0.
        push("substract", "c", "{currentCredit:0,LastCredit:20,substractedCredit:20}");
        push("substract", "c", "{currentCredit:5,LastCredit:10,substractedCredit:5}");
        assertEquals("substractPoints ", sent());
        assertEquals("20 20 0", lastTrip.LastPromotion + " " + lastTrip.substractedCredit + " " + lastTrip.CurrentPromotion);
    }

    /**
     * Status of the first stored reservation: 1 after acceptance, 2 after rejection and 4 once the
     * reservation starts, as the test below shows.
     */
    private int status() {
        return new DatabaseHandler(app).getAllReservations().get(0).resrvation_status;
    }

    @Test
    public void reservationEventsOncePerKey() throws Exception {
        mLastReservationData = new ReservationModel();
        // The second ReservationDone reuses key d and is dropped.
        push("ReservationDone", "d", "{ReservationId:55}");
        push("ReservationDone", "d", "{ReservationId:56}");
        assertEquals("reservationDone ", sent());
        // The acceptance under key c acts once, and the rejection reusing c is dropped. Under the
        // new key c2 the rejection acts and sets status 2.
        push("reservationConfirm", "c", "{ReservationId:55,Accepted:true,Driver:3}");
        push("reservationConfirm", "c", "{ReservationId:55,Accepted:false,Driver:3}");
        assertEquals("reservationAccepted ", sent());
        assertEquals(1, status());
        push("reservationConfirm", "c2", "{ReservationId:55,Accepted:false,Driver:3}");
        assertEquals("reservationRejected ", sent());
        assertEquals(2, status());
        String start = "{ReservationId:55,DriverId:3,DriverName:Sami,DriverNumber:'0551',CarModel:Camry,plateNumber:P1,HasImage:false,DriverLat:24.7,DriverLng:46.6}";
        // A cancel before any reservation has started sends nothing, and StartReservation is
        // ignored while INCALL.
        push("CancelComing", "x", "{DriverId:3,CallId:0,Reason:late}");
        clientState = INCALL;
        push("StartReservation", "s", start);
        assertEquals("", sent());
        clientState = FREE;
        // In FREE the reservation starts: driver 3 becomes accepted from the reservation's fields,
        // the ride is marked a reservation trip and the status becomes 4.
        push("StartReservation", "s", start);
        stopWaitingTimer();
        assertTrue(sent().contains("startReservation"));
        assertEquals(4, status());
        assertEquals("Sami P1 true", acceptedDriver.name + " " + acceptedDriver.carPlateNumber + " " + IS_RESERVATION_TRIP);
        clientState = FREE;
        // Repeating key s does nothing. Then in WAITING_TRIP a cancel from driver 2 is ignored,
        // while driver 3's cancel frees the client and keeps its reason.
        push("StartReservation", "s", start);
        clientState = WAITING_TRIP;
        push("CancelComing", "x", "{DriverId:2,CallId:0,Reason:late}");
        assertEquals("", sent());
        push("CancelComing", "x", "{DriverId:3,CallId:0,Reason:'car broke down'}");
        assertEquals("cancelComming ", sent());
        assertEquals(FREE + " car broke down", clientState + " " + DRIVER_CANCEL_REASON);
        // The pushed event and five direct calls together broadcast only these four names, with
        // countryNotSupportReservation appearing twice.
        push("BadReservation", "b", "{}");
        for (String cause : new String[]{"1", "2", "3", "4", "5"})
            getInstance(app).BadReservation(cause);
        assertEquals("badSchedualReservation carNotSupportReservation countryNotSupportReservation countryNotSupportReservation ", sent());
    }
}
