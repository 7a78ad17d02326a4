/*
 * Runs whole rides end to end against the Host harness. main() logs in, reports a location fix,
 * waits for car types and a connected hub, and picks the first type. The helpers then drive
 * simulated drivers through Host.console commands such as accept, arrive, start, move and end.
 * Progress is read from the main screen's views, the latest dialog, the trip_coordinates table and
 * the map markers. tearDown returns the static client state to FREE and clears
 * ClientService.isRun, so the next test does not inherit a running ride.
 */
package com.talnevex.client;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.maps.model.LatLng;
import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.BackgroundService.ClientService;
import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Model.Trip;
import com.talnevex.client.simulator.TripSimulator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.talnevex.client.Host.shown;
import static com.talnevex.client.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order done for a service provider, the trip from its start to the rating, the simulated trip. */
@RunWith(HostRunner.class)
public class TripTest {
    @Before
    public void setUp() {
        Host.prepare();
        Host.console("reset");
    }

    @After
    public void tearDown() {
        AppStateContext.clientState = AppStateContext.FREE;
        ClientService.isRun = false;
    }

    /** Logged in, on the main screen with the hub connected, Economy chosen. */
    static MainActivity main() {
        // Login must come first; Host.next then returns the main screen it opened.
        Host.logIn();
        MainActivity main = Host.next(MainActivity.class);
        Host.idle(300);
        Host.fix(Host.LAT, Host.LNG);
        LinearLayout types = (LinearLayout) main.findViewById(R.id.grpCarTypes);
        Host.waitFor("car types and hub", () -> types.getChildCount() > 0
                && text(main, R.id.connection_title).equals(main.getString(R.string.connected)));
        types.getChildAt(0).performClick();
        return main;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Gives "" when no dialog has been shown, so waits can poll it before one appears without a
     * NullPointerException.
     */
    static String dialogText() {
        return dialog() == null ? "" : Host.texts(dialog().getWindow().getDecorView());
    }

    /**
     * Requests a ride, polls the console until the given driver's accept answer starts with a JSON
     * id field, then waits for the driver panel.
     */
    private static void accepted(MainActivity main, int driver) {
        main.findViewById(R.id.btnRequestButton).performClick();
        Host.waitFor("call offered", () -> Host.console("accept?driver=" + driver).startsWith("{\"id\""));
        Host.waitFor("driver panel", () -> shown(main, R.id.ClientResponse));
    }

    /**
     * Carries a ride from acceptance through arrival to start and returns the trip id the console
     * reports. The service the app started is built and started by hand, because Robolectric only
     * records started services.
     */
    private static int trip(MainActivity main) throws Exception {
        accepted(main, 1);
        Host.console("arrive?driver=1");
        Host.waitFor("driver here", () -> text(main, R.id.tv_driverHere).equals(main.getString(R.string.driver_here)));
        Robolectric.buildService(ClientService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        int trip = new JSONObject(Host.console("start?driver=1")).getInt("tripId");
        Host.waitFor("trip counter", () -> shown(main, R.id.tripCounter));
        // Once the trip runs, the driver panel is gone and the dialog announces the start.
        assertFalse(shown(main, R.id.ClientResponse));
        assertTrue(dialogText().contains(main.getString(R.string.driver_start_trip)));
        return trip;
    }

    /**
     * Idles, reports a fix north degrees of latitude from the start point, and idles again so the
     * screen has updated before the caller reads it.
     */
    private static void move(double north) {
        Host.idle(300);
        Host.fix(Host.LAT + north, Host.LNG);
        Host.idle(100);
    }

    /**
     * Counts the trip's stored route points directly in SQLite.
     */
    private static long points(MainActivity main, int trip) {
        return DatabaseUtils.longForQuery(new DatabaseHandler(main).getReadableDatabase(),
                "SELECT COUNT(*) FROM trip_coordinates WHERE trip_id = ?", new String[]{"" + trip});
    }

    /**
     * Position of the driver's marker on the map, looked up by driver id.
     */
    private static LatLng car(int driver) {
        return AppStateContext.markerGenerator.markerHolder.get(driver).getPosition();
    }

    private static void backAtStart(MainActivity main) {
        Host.waitFor("start state", () -> shown(main, R.id.btnRequestButton));
        assertFalse(shown(main, R.id.tripCounter));
        assertFalse(shown(main, R.id.ClientResponse));
    }

    @Test
    public void orderDoneEndsAServiceProviderOrderOnlyOnceItIsThere() {
        MainActivity main = main();
        ((LinearLayout) main.findViewById(R.id.grpServiceProvider)).getChildAt(0).performClick();
        accepted(main, 4);
        // For a service-provider order the panel shows Order done instead of Cancel. Pressing it
        // before arrival leaves the panel up; only after the provider is here does it return to
        // the start state.
        assertTrue(shown(main, R.id.btnOrderDone) && !shown(main, R.id.btnCancel));
        main.findViewById(R.id.btnOrderDone).performClick();
        assertTrue(shown(main, R.id.ClientResponse));
        Host.console("arrive?driver=4");
        Host.waitFor("provider here", () -> text(main, R.id.tv_driverHere).equals(main.getString(R.string.service_pro_here)));
        main.findViewById(R.id.btnOrderDone).performClick();
        backAtStart(main);
    }

    @Test
    public void aTripIsCountedStoredPaidWithCreditAndRated() throws Exception {
        MainActivity main = main();
        PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        ((EditText) promotion.findViewById(R.id.edtPromotionCode)).setText("WELCOME10");
        promotion.findViewById(R.id.btnSendPromotion).performClick();
        Host.waitFor("credit", () -> dialogText().contains(main.getString(R.string.promotions_added)));
        main.findViewById(R.id.LyoutspPaymentTypes).performClick();
        ((ListView) dialog().findViewById(R.id.lvPayment)).performItemClick(null, 1, 1);
        assertEquals("Promotion", text(main, R.id.tvPaymentItem));
        int trip = trip(main);

        // Four fixes move the distance display from 0.025 KM to 0.05 KM only at the fourth; the
        // third, slightly further north, leaves it at 0.025.
        move(0);
        move(0.001);
        assertEquals("0.025 KM", text(main, R.id.txtTripDistance));
        move(0.00115);
        assertEquals("0.025 KM", text(main, R.id.txtTripDistance));
        move(0.0013);
        assertEquals("0.05 KM", text(main, R.id.txtTripDistance));

        // The console move shifts driver 1's marker to the exact values sent, after which the trip
        // has two stored points.
        Host.console("move?driver=1&lat=24.73&lng=46.69");
        Host.waitFor("car moved", () -> car(1).latitude == 24.73 && car(1).longitude == 46.69);
        assertEquals(2, points(main, trip));

        // Ending at 4 km shows cost 18 SR and 8 SR payable cash with a 10-point deduction dialog,
        // while the stored trip records 10 credits deducted and 7.2 payable.
        Host.console("end?driver=1&km=4");
        Host.waitFor("summary", () -> dialog().findViewById(R.id.tvDistance) != null);
        assertEquals("4.0", text(dialog().findViewById(R.id.tvDistance)));
        assertEquals(" 18 SR", text(dialog().findViewById(R.id.tvTripCost)));
        assertEquals("8 SR", text(dialog().findViewById(R.id.tvPaybalCash)));
        String deducted = main.getString(R.string.substracrt_points) + "10 " + main.getString(R.string.point);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> Host.texts(d.getWindow().getDecorView()).contains(deducted)));
        Trip stored = new DatabaseHandler(main).getAllTrips().get(0);
        assertEquals(trip, stored.id);
        assertEquals(10, stored.substractedCredit);
        assertEquals(7.2, stored.payableCash, 0.001);

        // Closing the summary opens the rating dialog; the rating sent reaches driver 1's inbox
        // with the trip id and both star counts.
        dialog().findViewById(R.id.btnOk).performClick();
        ((RatingBar) dialog().findViewById(R.id.rbDriver)).setRating(4);
        ((RatingBar) dialog().findViewById(R.id.rbCar)).setRating(5);
        dialog().findViewById(R.id.btnSendRate).performClick();
        Host.waitFor("rating", () -> Host.console("inbox?driver=1").contains("rated trip #" + trip + ": driver 4, car 5"));
        backAtStart(main);
    }

    @Test
    public void theSimulatorFeedsItsPointsToTheRunningTrip() throws Exception {
        MainActivity main = main();
        int trip = trip(main);
        // The simulator feeds its points into the running trip; the wait needs 6 stored points and
        // the marker at the last simulated position.
        TripSimulator.simulateTrip(trip, main);
        Host.waitFor("5 points", () -> points(main, trip) == 6 && car(1).longitude == -122.04987);
        assertEquals(37.38304, car(1).latitude, 0);

        Host.console("end?driver=1");
        Host.waitFor("summary", () -> dialog().findViewById(R.id.tvDistance) != null);
        dialog().findViewById(R.id.btnOk).performClick();
        // Declining to rate still returns to the start state, and the driver's inbox receives no
        // rating.
        dialog().findViewById(R.id.btn_noThanks).performClick();
        backAtStart(main);
        assertFalse(Host.console("inbox?driver=1").contains("rated"));
    }
}
