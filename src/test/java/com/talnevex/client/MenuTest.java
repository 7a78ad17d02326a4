/*
 * Drives the side menu of a logged-in MainActivity with Robolectric and checks the screen each
 * menu row opens. Before every test, setUp resets the Host console and logs in with the starting
 * password, so each test begins from a connected hub. menu() clicks the menu icon and then a list
 * row by position, and open() fetches the activity that row starts. screen() and alert() read back
 * what is shown, and toastAfter() fills a form and returns the latest toast. The tests use these
 * rows: 0 profile, 1 history, 3 promotions, 4 contact us, 5 invite, 6 share and 7 log out.
 */
package com.talnevex.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Helpers.AuthorizationHelper.AuthorizationHelper;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History, profile, promotions, contact us, invite friends, share and language, log out. */
@RunWith(HostRunner.class)
public class MenuTest {
    /**
     * The screen under test. It is replaced after the profile and language tests, because there
     * the old activity finishes and a new one is started.
     */
    MainActivity main;

    @Before
    public void setUp() {
        Host.prepare();
        Host.console("reset");
        // The console reset comes before logging in, so the login below and the profile test rely
        // on secret123 being the valid password again.
        main = login(Robolectric.buildActivity(loginAcitivity.class).setup().get(), "secret123");
    }

    /**
     * Logs in on the given login screen and waits until the hub title shows the connected string,
     * because later menu actions go through the hub. Returns the MainActivity that the login
     * started.
     */
    private static MainActivity login(loginAcitivity login, String password) {
        Host.logIn(login, password);
        MainActivity main = Host.next(MainActivity.class);
        // Compares against the localized string, so the wait works in either language.
        Host.waitFor("hub", () -> Host.texts(main.findViewById(R.id.connection_title)).contains(main.getString(R.string.connected)));
        return main;
    }

    private void menu(int item) {
        // The menu must be opened first. Then the row position is passed as both position and id.
        main.findViewById(R.id.menu_icon).performClick();
        ((ListView) main.findViewById(R.id.menu_list_view)).performItemClick(null, item, item);
    }

    /**
     * Host.next returns the activity the click started, typed as the caller asks.
     */
    private <A extends Activity> A open(int item, Class<A> type) {
        menu(item);
        return Host.next(type);
    }

    private static String screen(Activity a) {
        // Joins every text under the decor view, so assertions can search for any label on the
        // screen.
        return Host.texts(a.getWindow().getDecorView());
    }

    private static Dialog alert(String text) {
        // Waits for the newest dialog to be showing and to contain the text. An older dialog
        // without that text does not end the wait. The dialog is returned so the caller can press
        // its buttons.
        Host.waitFor(text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private static String toastAfter(Activity a, int button, String... fields) {
        // The number of values picks the form. More than two fill the profile's first name, last
        // name, email and password fields in that order. Otherwise they fill the title and message
        // fields of contact or invite. Passing no values only clicks the button.
        int[] ids = fields.length > 2 ? new int[]{R.id.txtFirstName, R.id.txtLastName, R.id.txtEmailAddress, R.id.txtPassword}
                : new int[]{R.id.edt_title, R.id.edt_message};
        for (int i = 0; i < fields.length; i++)
            ((EditText) a.findViewById(ids[i])).setText(fields[i]);
        a.findViewById(button).performClick();
        // Returns the latest toast. If the click shows none, this may be an earlier toast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void historyListsTheStoredTrips() {
        // Before any trip is stored, history shows the empty-trips text.
        assertTrue(screen(open(1, HistoryActivity.class)).contains(main.getString(R.string.ui_no_trips)));
        Trip trip = new Trip();
        trip.id = 7;
        trip.startTime = trip.endTime = new Date();
        trip.cost = 28.5;
        // Stores a finished trip straight into the local database. Reopening history then shows
        // its cost, so the list is read from the database each time the screen opens.
        new DatabaseHandler(main).endTrip(trip);
        assertTrue(screen(open(1, HistoryActivity.class)).contains("Cost: 28.5"));
    }

    @Test
    public void profileIsFetchedCheckedAndSavedAndANewPasswordLogsIn() {
        ProfileActivity profile = open(0, ProfileActivity.class);
        // The profile loads asynchronously, so the test waits for the email before reading the
        // name fields.
        Host.waitFor("profile", () -> screen(profile).contains("sara.rider@example.com"));
        assertTrue(screen(profile).contains("Sara\nRider\n"));
        String mail = "sara.rider@example.com";
        // Each row breaks one rule and is matched by index with said: a two-letter first name, a
        // two-letter last name, a five-character password, an empty email and a malformed email.
        String[][] bad = {{"Sa", "Rider", mail, "secret123"}, {"Sara", "Ri", mail, "secret123"}, {"Sara", "Rider", mail, "12345"},
                {"Sara", "Rider", "", "secret123"}, {"Sara", "Rider", "sara@x", "secret123"}};
        int[] said = {R.string.enter_your_fname, R.string.enter_your_lname, R.string.enter_your_password, R.string.enter_your_email, R.string.wrong_email};
        for (int i = 0; i < bad.length; i++)
            assertEquals(main.getString(said[i]), toastAfter(profile, R.id.btnSave, bad[i]));
        Host.console("reset");
        // A new first name and a password containing an ampersand, which must survive both the
        // save and the new login.
        toastAfter(profile, R.id.btnSave, "Noura", "Rider", mail, "new&pass1");
        // The profile screen finishes once saving and the token step complete.
        Host.waitFor("saved with a new token", profile::isFinishing);
        assertEquals(main.getString(R.string.editted_sucessfully), ShadowToast.getTextOfLatestToast());
        // The stored account number is empty after the save, so the user has to log in again with
        // the new password.
        assertEquals("", new DatabaseHandler(main).getInfo().getNumber());
        main = login(Host.next(loginAcitivity.class), "new&pass1");
        // The new password now yields an access token for the account's phone number.
        assertTrue(AuthorizationHelper.getAccessToken(main, "00966501234567", "new&pass1"));
        ProfileActivity stored = open(0, ProfileActivity.class);
        // A freshly opened profile shows the saved first name.
        assertTrue(screen(stored).contains("Noura\nRider\n"));
    }

    @Test
    public void promotionCodesAddCreditOnce() {
        PromotionActivity promotion = open(3, PromotionActivity.class);
        // Credit starts at 0 after the console reset.
        Host.waitFor("credit", () -> screen(promotion).contains("Your credit: 0"));
        // With no code entered, the click only shows the enter-code toast.
        assertEquals(main.getString(R.string.enter_promotion_code), toastAfter(promotion, R.id.btnSendPromotion));
        ((EditText) promotion.findViewById(R.id.edtPromotionCode)).setText("WELCOME10");
        promotion.findViewById(R.id.btnSendPromotion).performClick();
        // The confirmation dialog must be dismissed with OK. After that, the hubReceiver log
        // records credit 10 and the screen finishes.
        alert(main.getString(R.string.promotions_added)).findViewById(R.id.btnOk).performClick();
        Host.waitFor("credit sent", () -> ShadowLog.getLogsForTag("hubReceiver").stream().anyMatch(l -> l.msg.equals("CreditUpdated : 10")));
        assertTrue(promotion.isFinishing());
        PromotionActivity again = open(3, PromotionActivity.class);
        Host.waitFor("credit", () -> screen(again).contains("Your credit: 10"));
        ((EditText) again.findViewById(R.id.edtPromotionCode)).setText("welcome10");
        again.findViewById(R.id.btnSendPromotion).performClick();
        alert(main.getString(R.string.used_promotion_code)).findViewById(R.id.btnOk).performClick();
        ((EditText) again.findViewById(R.id.edtPromotionCode)).setText("NOPE");
        again.findViewById(R.id.btnSendPromotion).performClick();
        alert(main.getString(R.string.wrong_promotion_code));
    }

    @Test
    public void contactUsNeedsTitleAndMessage() {
        ContactUsActivity contact = open(4, ContactUsActivity.class);
        // A two-letter title fails before the message is checked.
        assertEquals(main.getString(R.string.enter_title), toastAfter(contact, R.id.btnSendMessage, "Hi", "Where is my bag?"));
        assertEquals(main.getString(R.string.enter_message), toastAfter(contact, R.id.btnSendMessage, "Lost bag", "ok"));
        // An Arabic title and body check that non-ASCII text reaches the server unchanged. The
        // console's contact query returns the JSON that was sent.
        toastAfter(contact, R.id.btnSendMessage, "تأخير", "تأخر السائق عشرين دقيقة");
        Host.waitFor("sent", contact::isFinishing);
        assertEquals(main.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.console("contact").contains("\"Title\":\"تأخير\",\"Body\":\"تأخر السائق عشرين دقيقة\""));
    }

    @Test
    public void invitationsGoToThePickedContacts() {
        // Three contact rows, each holding an id, a name and a number.
        String[][] rows = {{"1", "Ali Hasan", "00966511111111"}, {"2", "Mona Saleh", "00966522222222"}, {"3", "Omar Nabil", "00966533333333"}};
        // A fake phone-contacts cursor. moveToNext steps through the rows until it passes the
        // third, and getString returns null for columns from 3 up. close does nothing, so the rows
        // stay readable after the app closes the cursor.
        shadowOf(main.getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
            int row = -1;

            @Override
            public boolean moveToNext() {
                return ++row < rows.length;
            }

            @Override
            public String getString(int column) {
                return column < 3 ? rows[row][column] : null;
            }

            @Override
            public void close() {
            }
        });
        InviteFriendActivity invite = open(5, InviteFriendActivity.class);
        // With no contacts picked, a valid title and message still get the select-contacts toast.
        assertEquals(main.getString(R.string.select_contacts), toastAfter(invite, R.id.btnSendInvtation, "Join", "Ride with me"));
        invite.findViewById(R.id.btnInviteFriend).performClick();
        ContactPickerActivity picker = Host.next(ContactPickerActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lvPickContacts);
        // Picks rows 0 and 2 and skips the middle contact.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        picker.findViewById(R.id.btnPickDone).performClick();
        // The picker's result is handed to the invite screen by the test, using the picker's own
        // intent and result.
        shadowOf(invite).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Host.waitFor("picked", () -> screen(invite).contains("Ali Hasan\n00966511111111\nOmar Nabil\n00966533333333\n"));
        assertEquals(main.getString(R.string.enter_title), toastAfter(invite, R.id.btnSendInvtation, "Jo", "Ride with me"));
        toastAfter(invite, R.id.btnSendInvtation, "تعال", "جرب التطبيق");
        Host.waitFor("sent", invite::isFinishing);
        assertEquals(main.getString(R.string.invitation_sent), ShadowToast.getTextOfLatestToast());
        // Each picked number gets a message of the form title, colon, body. The unpicked number
        // gets none, shown by an empty JSON array.
        assertTrue(Host.console("sms?to=00966533333333").contains("تعال: جرب التطبيق"));
        assertTrue(Host.console("sms?to=00966511111111").contains("تعال: جرب التطبيق"));
        assertEquals("[]", Host.console("sms?to=00966522222222"));
    }

    @Test
    public void shareSendsTheLinkAndTheLanguageButtonSwitchesToArabic() {
        // Row 6 starts a chooser wrapping an ACTION_SEND intent that carries the share link.
        menu(6);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Both actions are joined so one assertion checks both.
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, chooser.getAction() + send.getAction());
        assertEquals("https://share.example/taxi-app", send.getStringExtra(Intent.EXTRA_TEXT));
        // The language button finishes this activity, saves Arabic and starts a new MainActivity.
        main.findViewById(R.id.lang_menu_btn).performClick();
        assertTrue(main.isFinishing());
        assertEquals("ar", LanguageHelper.getCurrentLanguage(main));
        main = Host.next(MainActivity.class);
        main.findViewById(R.id.menu_icon).performClick();
        // The menu in the new activity shows Arabic labels.
        Host.waitFor("Arabic menu", () -> screen(main).contains("الملف الشخصى"));
    }

    @Test
    public void logOutClearsTheAccountAndOpensLogin() {
        menu(7);
        // Log out asks for confirmation before acting.
        alert(main.getString(R.string.want_logout)).findViewById(R.id.btnOk).performClick();
        Host.waitFor("logged out", main::isFinishing);
        Host.next(loginAcitivity.class);
        assertEquals("", new DatabaseHandler(main).getInfo().getNumber());
        // The preferences may be cleared after the activity finishes, so the test waits for both
        // password and token to become empty.
        Host.waitFor("prefs cleared", () -> SharedPrefHelper.getSharedString(main, "password").isEmpty()
                && SharedPrefHelper.getSharedString(main, "accessToken").isEmpty());
    }
}
