/*
 * Drives the ride screen from login through calling a car, then the accepted driver's updates and
 * cancellations. setUp resets the Host console and the static AppStateContext fields. login()
 * signs in, ready() gives a location fix and waits for car types and the hub, call() presses
 * request and waits for car markers, and start() waits for the starting layout. Driver events are
 * console commands naming a driver id, and map() reads the map's markers or polylines by
 * reflection.
 */
package com.talnevex.client;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.Dialogs.ConfirmAlertDialog;
import com.talnevex.client.Dialogs.MessageAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static com.talnevex.client.Host.shown;
import static com.talnevex.client.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, calling a car, the accepted driver, talking to the driver, cancelling the driver. */
@RunWith(HostRunner.class)
public class RideTest {
    @Before
    public void setUp() {
        Host.prepare();
        Host.console("reset");
        // These fields are static and would carry state from one test into the next.
        AppStateContext.clientState = AppStateContext.FREE;
        AppStateContext.mCarType = null;
    }

    @Test
    public void mainScreenAsksForLocationThenShowsPlaceCarTypesAndPayments() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying the permission first makes the activity ask, so the request code can be checked.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        MainActivity main = login();
        // 1111 is the fine-location request code. The grant is then delivered by the test, where 0
        // is PERMISSION_GRANTED.
        assertEquals(1111, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1111, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        ready(main);
        assertEquals(Host.LNG, main.mMap.getCameraPosition().target.longitude, 0);
        View address = main.findViewById(R.id.btnAdress);
        assertEquals("Street 24.714 46.675, ", text(address));
        // The first car type offers two payments, cash and promotion, and cash is the default.
        assertEquals("Economy\nFamily\n", Host.texts(main.findViewById(R.id.grpCarTypes)));
        assertEquals("Tow truck\n", Host.texts(main.findViewById(R.id.grpServiceProvider)));
        View payment = main.findViewById(R.id.tvPaymentItem);
        assertEquals("Cash", text(payment));
        ListView payments = payments(main);
        assertEquals(2, payments.getCount());
        payments.performItemClick(null, 1, 1);
        assertEquals("Promotion", text(payment));
        ((ViewGroup) main.findViewById(R.id.grpCarTypes)).getChildAt(1).performClick();
        assertEquals("Cash", text(payment));
        assertEquals(1, payments(main).getCount());

        // Moving the camera to another place updates the address, and the country id becomes 2.
        // The location icon plus a fix bring it back to 1.
        main.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.044, 31.236), 12));
        Host.waitFor("Cairo", () -> text(address).equals("Street 30.044 31.236, "));
        assertEquals(2, AppStateContext.clientCountryId);
        main.findViewById(R.id.location_icon).performClick();
        Host.fix(Host.LAT, Host.LNG);
        Host.waitFor("back at my location", () -> text(address).startsWith("Street 24.714"));
        assertEquals(1, AppStateContext.clientCountryId);
    }

    @Test
    public void callingWidensTheRadiusPhaseByPhaseThenGivesUpAndCanBeCancelled() {
        MainActivity main = ready(login());
        call(main);
        assertTrue(shown(main, R.id.WaitPopup) && shown(main, R.id.btnCancelRequest) && !shown(main, R.id.btnRequestButton));
        // Each phase shows one more car: phase 1 shows 2 markers and phase 4 shows 5. The radius
        // goes 5, 10, 25 and then 50 km, and the zoom goes from 12 down to 9.
        for (int phase = 1; phase <= 4; phase++) {
            int cars = phase + 1;
            if (phase > 1)
                AppStateContext.phaseTimerCounter = 29;
            Host.waitFor("phase " + phase, () -> map(main, "markers").size() == cars);
            assertEquals(new int[]{5000, 10000, 25000, 50000}[phase - 1], main.mphaseCircle.getRadius(), 0);
            assertEquals(13 - phase, main.mMap.getCameraPosition().zoom, 0);
        }
        // One more push past phase 4 ends the search, closes the wait popup and shows the
        // no-drivers dialog.
        AppStateContext.phaseTimerCounter = 29;
        Host.waitFor("no drivers", () -> !shown(main, R.id.WaitPopup));
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.no_drivers), text(none.findViewById(R.id.tvMessage)));
        none.findViewById(R.id.btnOk).performClick();
        start(main);

        call(main);
        // Cancelling returns to the start state. An accept sent afterwards must not open the
        // driver panel.
        main.findViewById(R.id.btnCancelRequest).performClick();
        start(main);
        Host.console("accept?driver=1");
        Host.idle(1000);
        assertFalse(shown(main, R.id.ClientResponse));

        // With driver 4 marked dead, the service-provider request runs through its phases and ends
        // with the no-provider message.
        Host.console("dead?driver=4");
        ((ViewGroup) main.findViewById(R.id.grpServiceProvider)).getChildAt(0).performClick();
        main.findViewById(R.id.btnRequestButton).performClick();
        Host.waitFor("phases without cars", () -> !shown(main, R.id.WaitPopup));
        assertEquals(main.getString(R.string.no_service_provider), text(ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)));
    }

    @Test
    public void anAcceptedDriverComesTalksArrivesAndCancels() {
        // The call permission is asked for with code 1113 at login. It is granted before the call
        // icon is used.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL_PHONE);
        MainActivity main = login();
        assertEquals(1113, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        ready(main);
        call(main);
        Host.console("accept?driver=1");
        // Acceptance draws one route and loads the driver photo. Only the driver's marker stays on
        // the map.
        Host.waitFor("route and photo", () -> map(main, "polylines").size() == 1
                && ((ImageView) main.findViewById(R.id.ivDriverICon)).getDrawable() != null);
        assertTrue(Host.texts(main.findViewById(R.id.ClientResponse)).contains("Khalid Al-Harbi\n00966550000001\n"
                + "Toyota Camry 2018\nABC 1234\nDistance: 855 m,Time: 2 mins\nThe driver is on the way\n"));
        assertEquals(1, map(main, "markers").size());
        // The timer text is compared as a string, which works while minutes and seconds are
        // zero-padded. 00:02 or more means at least two seconds have been counted.
        Host.waitFor("waiting timer", () -> text(main.findViewById(R.id.waiting_Driver_timer)).compareTo("00:02") >= 0);
        Host.console("move?driver=1&lat=24.716&lng=46.678");
        // markerHolder is keyed by driver id, so the move updates driver 1's marker.
        Host.waitFor("car moved", () -> AppStateContext.markerGenerator.markerHolder.get(1).getPosition().latitude == 24.716);

        main.findViewById(R.id.callDriverICon).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The call icon starts ACTION_CALL with a tel URI of the driver's number.
        assertEquals(Intent.ACTION_CALL + " tel:00966550000001", dial.getAction() + " " + dial.getDataString());
        main.findViewById(R.id.messageDriverICon).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.etMessage)).setText("At the gate");
        send.findViewById(R.id.btnSend).performClick();
        // Sent messages land in the driver inbox that the console reads.
        Host.waitFor("message sent", () -> Host.console("inbox?driver=1").contains("At the gate"));
        Host.console("message?driver=1&text=Two+minutes");
        // An incoming message opens a MessageAlertDialog. Its reply button reveals a reply field
        // in the same dialog.
        Host.waitFor("message", () -> ShadowDialog.getLatestDialog() instanceof MessageAlertDialog);
        Dialog got = ShadowDialog.getLatestDialog();
        assertEquals("Two minutes", text(got.findViewById(R.id.tvMessage)));
        got.findViewById(R.id.btnReply).performClick();
        ((EditText) got.findViewById(R.id.etReply)).setText("Thanks");
        got.findViewById(R.id.btnSend).performClick();
        Host.waitFor("reply sent", () -> Host.console("inbox?driver=1").contains("Thanks"));

        Host.console("arrive?driver=1");
        Host.waitFor("driver here", () -> text(main.findViewById(R.id.tv_driverHere)).equals(main.getString(R.string.driver_here)));
        // The plus in the query stands for a space. The dialog shows the cancel message with the
        // reason on a new line.
        Host.console("cancel?driver=1&reason=Flat+tyre");
        start(main);
        assertEquals(main.getString(R.string.driver_cancelled) + "\nFlat tyre",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)));
    }

    @Test
    public void aDeadDriverCanBeLeftAndADriverCancelledWithAnOwnReason() {
        MainActivity main = ready(login());
        call(main);
        Host.console("accept?driver=2");
        Host.waitFor("accepted", () -> shown(main, R.id.ClientResponse));
        Host.console("dead?driver=2");
        // A dead driver brings up a ConfirmAlertDialog, and choosing No returns to the start
        // state.
        Host.waitFor("driver dead", () -> ShadowDialog.getLatestDialog() instanceof ConfirmAlertDialog);
        Dialog dead = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.driver_dead), text(dead.findViewById(R.id.tvMessage)));
        dead.findViewById(R.id.btnNo).performClick();
        start(main);

        call(main);
        Host.console("accept?driver=1");
        Host.waitFor("accepted", () -> shown(main, R.id.ClientResponse));
        main.findViewById(R.id.btnCancel).performClick();
        main.getFragmentManager().executePendingTransactions();
        View reason = ((DialogFragment) main.getFragmentManager().findFragmentByTag("dialog")).getView();
        // reason6 enables a reason the user types. A short one is rejected with the length toast,
        // while a longer one is sent and reaches the driver inbox.
        reason.findViewById(R.id.reason6).performClick();
        EditText own = (EditText) reason.findViewById(R.id.edtReason);
        own.setText(" Too late ");
        reason.findViewById(R.id.btnSendCancel).performClick();
        assertEquals(main.getString(R.string.enter_reaon_greater_than), ShadowToast.getTextOfLatestToast());
        own.setText("The car never moved");
        reason.findViewById(R.id.btnSendCancel).performClick();
        start(main);
        assertTrue(Host.console("inbox?driver=1").contains("The car never moved"));
    }

    private static MainActivity login() {
        Host.logIn();
        return Host.next(MainActivity.class);
    }

    private static MainActivity ready(MainActivity main) {
        // Lets the screen finish starting before the fix is given.
        Host.idle(300);
        Host.fix(Host.LAT, Host.LNG);
        Host.waitFor("car types", () -> ((ViewGroup) main.findViewById(R.id.grpCarTypes)).getChildCount() > 0);
        Host.waitFor("hub", () -> text(main.findViewById(R.id.connection_title)).equals(main.getString(R.string.connected)));
        return main;
    }

    private static void call(MainActivity main) {
        main.findViewById(R.id.btnRequestButton).performClick();
        // Waits for at least one car marker.
        Host.waitFor("cars", () -> !map(main, "markers").isEmpty());
    }

    private static void start(MainActivity main) {
        // Start means the request button and car types are shown, and neither the wait popup nor
        // the driver panel is.
        Host.waitFor("start state", () -> shown(main, R.id.btnRequestButton) && shown(main, R.id.grpCarTypes)
                && !shown(main, R.id.WaitPopup) && !shown(main, R.id.ClientResponse));
    }

    private static ListView payments(MainActivity main) {
        // The payment choices open in a dialog, and its list is returned.
        main.findViewById(R.id.LyoutspPaymentTypes).performClick();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPayment);
    }

    /** The markers or polylines the map stand-in holds. */
    private static List<?> map(MainActivity main, String what) {
        try {
            // Reads the private GoogleMap field by name. A missing field is turned into an
            // AssertionError so the test fails.
            Field field = GoogleMap.class.getDeclaredField(what);
            field.setAccessible(true);
            return (List<?>) field.get(main.mMap);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
