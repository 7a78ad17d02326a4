/*
 * Checks four parts on a bare Activity with no login: the two-button question dialog, the
 * payment-type adapter, Arabic digit conversion and the rider marker options. For each test, setUp
 * prepares the Host and builds a plain Activity that serves as context and dialog owner.
 */
package com.talnevex.client;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.talnevex.client.Dialogs.PicQuestionDialog;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.MapHelper.marker.ManMarkerOptions;
import com.talnevex.client.Helpers.StringHelper.StringHelper;
import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.adapter.RequestPaymentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** PicQuestionDialog, RequestPaymentAdapter, StringHelper and ManMarkerOptions, which no screen calls yet. */
@RunWith(HostRunner.class)
public class PartsTest {
    private Activity activity;

    @Before
    public void setUp() {
        Host.prepare();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void picQuestionDialogRunsTheListenerOfTheButtonPressedAndCloses() {
        // Records which listener ran, in order.
        List<String> pressed = new ArrayList<>();
        PicQuestionDialog dialog = new PicQuestionDialog(activity);
        dialog.setOnClickNowListener(v -> pressed.add("now"));
        dialog.setOnClickLaterListener(v -> pressed.add("later"));
        dialog.show();
        // Each button runs its listener and dismisses the dialog, so the dialog is shown again
        // before the second button is pressed.
        dialog.findViewById(R.id.btnNow).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("now", "later"), pressed);
    }

    @Test
    public void requestPaymentAdapterNamesEachPaymentTypeInTheChosenLanguage() {
        // Each PaymentType holds an id, an English name and an Arabic name.
        RequestPaymentAdapter adapter = new RequestPaymentAdapter(activity, Arrays.asList(new PaymentType(1, "Cash", "نقدا"), new PaymentType(2, "Promotion", "رصيد")));
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(2, adapter.getCount());
        // In the default language, row 1 shows the English name.
        assertEquals("Promotion", ((TextView) adapter.getView(1, null, parent)).getText().toString());
        // Passing null as convertView builds a new row. So a row built after switching the same
        // context to Arabic shows the Arabic name.
        LanguageHelper.changeLanguage(activity, "ar");
        assertEquals("نقدا", ((TextView) adapter.getView(0, null, parent)).getText().toString());
    }

    @Test
    public void stringHelperTurnsArabicDigitsIntoEnglishOnes() {
        // Arabic-Indic digits and the Arabic decimal separator become ASCII digits and a dot,
        // while the rest of the text stays as it is.
        assertEquals("0123456789.5 km", StringHelper.convertToEnglishNumber("٠١٢٣٤٥٦٧٨٩٫٥ km"));
    }

    @Test
    public void manMarkerOptionsStandsAtTheRidersPosition() {
        LatLng at = new ManMarkerOptions(Host.LAT, Host.LNG).get().getPosition();
        // A delta of 0 demands exactly the given coordinates.
        assertEquals(Host.LAT, at.latitude, 0);
        assertEquals(Host.LNG, at.longitude, 0);
    }
}
