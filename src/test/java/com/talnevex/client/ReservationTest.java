/*
 * Tests the reservation flow: picking start and end places, choosing a date and time, and the
 * driver's answers, which are sent as Host console commands. pick() opens the address picker from
 * the form, places the point and hands the result to MainActivity. request() sets the date and
 * time through the picker dialogs and presses request. list() opens a fresh reservations screen.
 * The main test reuses TripTest's logged-in screen and dialog readers.
 */
package com.talnevex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.RequestCarDialg;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.HubHelpers.HubCalls;
import com.talnevex.client.Model.Coordinates;
import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.Model.ReservationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.talnevex.client.TripTest.dialogText;
import static com.talnevex.client.Host.shown;
import static com.talnevex.client.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reserving a car, the driver's answers and start, the reservations list. */
@RunWith(HostRunner.class)
public class ReservationTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    private static String list() {
        // A new activity on each call, so it shows the reservations stored at that moment.
        ReservationActivity list = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        // Lets loading finish before the list texts are read.
        Host.idle(100);
        return Host.texts(list.findViewById(R.id.lvReservation));
    }

    /**
     * code is the request code MainActivity expects: 5 for the start place and 6 for the end
     * place. For 5 the camera moves to 24.75, 46.7; for 6 a location fix at 24.8, 46.75 is given
     * instead. The picker's result is passed to onActivityResult by the test.
     */
    private static void pick(MainActivity main, View form, int button, int code) {
        form.findViewById(button).performClick();
        PickAddressMapActivity pick = Host.next(PickAddressMapActivity.class);
        if (code == 5)
            pick.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.75, 46.7), 12));
        else
            Host.fix(24.8, 46.75);
        Host.idle(200);
        pick.findViewById(R.id.btn_AddressDone).performClick();
        main.onActivityResult(code, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
    }

    /**
     * The current time plus the given hours. For example, in(1) is one hour from now.
     */
    private static Calendar in(int hours) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, hours);
        return at;
    }

    private static void request(View form, Calendar at) {
        form.findViewById(R.id.tv_startDate).performClick();
        // Each field click opens a picker dialog. Confirming with the positive button writes the
        // value back to the form.
        DatePickerDialog date = (DatePickerDialog) TripTest.dialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.tv_startTime).performClick();
        TimePickerDialog time = (TimePickerDialog) TripTest.dialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the chosen date and time settle before the request is pressed.
        Host.idle(100);
        form.findViewById(R.id.btnRequest).performClick();
    }

    @Test
    public void aPickerLeftBeforeAnyFixStopsListening() {
        // PlaceKey 6 opens the picker as it opens for an end place.
        Intent end = new Intent(RuntimeEnvironment.getApplication(), PickAddressMapActivity.class).putExtra("PlaceKey", 6);
        ActivityController<PickAddressMapActivity> pick = Robolectric.buildActivity(PickAddressMapActivity.class, end).setup();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Setup registers location listeners. Tearing down before any fix must remove all of them.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        pick.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aRecreatedReservationFormKeepsItsPayments() {
        // The form reads the client coordinates from shared state, so they are set before the
        // dialog is built.
        AppStateContext.clientCoordinates = new Coordinates(Host.LAT, Host.LNG);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        RequestCarDialg.newInstance(AppConfig.getPaymentList(true), 1).show(screen.get().getFragmentManager(), "dialog");
        // Recreating the activity restores the dialog fragment under the same tag.
        screen.recreate();
        screen.get().getFragmentManager().executePendingTransactions();
        View form = screen.get().getFragmentManager().findFragmentByTag("dialog").getView();
        // The spinner still selects the promotion type after recreation, so the payment list given
        // to newInstance survives.
        assertEquals(AppConfig.PROMOTION_ID, ((PaymentType) ((Spinner) form.findViewById(R.id.spPaymentTypes)).getSelectedItem()).Payment_typId);
    }

    @Test
    public void noReservationsShowTheEmptyList() {
        ReservationActivity list = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        // With nothing stored, the empty label shows and the list is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvEmptyList).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lvReservation).getVisibility());
    }

    @Test
    public void aReservationIsSentStoredConfirmedAndStarted() throws Exception {
        MainActivity main = TripTest.main();
        LinearLayout types = (LinearLayout) main.findViewById(R.id.grpCarTypes);
        // The second car type does not support reservations, so the button only shows that
        // message.
        types.getChildAt(1).performClick();
        main.findViewById(R.id.btnReservation).performClick();
        assertTrue(dialogText().contains(main.getString(R.string.service_not_support_reserv)));

        types.getChildAt(0).performClick();
        main.findViewById(R.id.btnReservation).performClick();
        // The form is a dialog fragment. Pending transactions are run so its view exists.
        main.getFragmentManager().executePendingTransactions();
        View form = main.getFragmentManager().findFragmentByTag("dialog").getView();
        pick(main, form, R.id.pic_map_stPlace, 5);
        pick(main, form, R.id.pic_map_endPlace, 6);
        assertEquals("Street 24.750 46.700, ", text(form.findViewById(R.id.edt_startPlace)));
        assertEquals("Street 24.800 46.750, ", text(form.findViewById(R.id.edt_endPlace)));
        // Distance and time are estimated once both places are set.
        Host.waitFor("estimate", () -> text(form.findViewById(R.id.tvEstimatedDistance)).equals("Distance: 7.5 km,Time: 15 mins"));

        request(form, in(1));
        // A start one hour ahead is rejected with the two-hours toast.
        assertEquals(main.getString(R.string.choose_time_after_two_hours), ShadowToast.getTextOfLatestToast());
        // Three hours ahead, moved to the 5th of next month, stays past the two-hour limit and
        // gives a fixed day to check in the stored time.
        Calendar fifth = in(3);
        fifth.add(Calendar.MONTH, 1);
        fifth.set(Calendar.DAY_OF_MONTH, 5);
        request(form, fifth);
        Host.waitFor("reservation done", () -> dialogText().contains(main.getString(R.string.reservation_pending)));
        // The request is stored locally with the end address and a start time on day 05.
        ReservationModel stored = new DatabaseHandler(main).getAllReservations().get(0);
        assertEquals("Street 24.800 46.750, ", stored.endPlaceAddress);
        assertTrue(stored.startDateTime, stored.startDateTime.matches("\\d{4}-\\d\\d-05T\\d\\d:\\d\\d.*"));
        assertTrue(list().contains(main.getString(R.string.pending)));

        ReservationModel soon = new ReservationModel();
        soon.countryId = 1;
        // A start one hour ahead (3600000 ms), sent straight through HubCalls, skips the form's
        // check. The server answers bad reservation.
        soon.startDateTime = new SimpleDateFormat("yyyy-M-d'T'HH:mm:00").format(new Date(System.currentTimeMillis() + 3600000));
        HubCalls.ClientSendReservation(main, 1, soon);
        Host.waitFor("bad reservation", () -> dialogText().contains(main.getString(R.string.bad_reservation)));

        // Driver 1 accepts the stored reservation by its id, and the list then shows accepted.
        Host.console("reservation?driver=1&id=" + stored.reservation_id);
        Host.waitFor("accepted", () -> dialogText().contains(main.getString(R.string.driver_reservation_accepted)));
        assertTrue(list().contains(main.getString(R.string.accepted)));

        // Starting the reservation opens the driver panel without the cancel or done buttons.
        Host.console("startreservation?driver=1&id=" + stored.reservation_id);
        Host.waitFor("driver panel", () -> shown(main, R.id.ClientResponse));
        assertEquals("Khalid Al-Harbi", text(main, R.id.lblDriverWaitingName));
        assertFalse(shown(main, R.id.btnCancel) || shown(main, R.id.btnOrderDone));
        assertTrue(dialogText().contains(main.getString(R.string.start_reservation_trip)));
    }
}
