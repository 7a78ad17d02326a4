/*
 * Drives the login, forgotten-password, registration and confirmation screens under Robolectric,
 * against the backend replacement that Host.prepare starts. Small helpers type into fields, click
 * a view and read back the latest toast, or wait for an alert and close it. Each test builds its
 * screen, then checks toasts for invalid input, or the stored preferences, database row and next
 * started activity for valid input. screen is the activity the helpers act on, so a test must set
 * it before calling them.
 */
package com.talnevex.client;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Dialogs.SimpleAlertDialog;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the forgotten password, register, confirm the account. */
@RunWith(HostRunner.class)
public class AccountTest {
    Application app;
    Activity screen;

    @Before
    public void setUp() {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    String s(int id) {
        return app.getString(id);
    }

    void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the latest toast even if this click showed none, so callers compare against the
     * exact expected text.
     */
    String press(int id) {
        screen.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    String login(int country, String number, String password, int button) {
        ((Spinner) screen.findViewById(R.id.spCountries)).setSelection(country);
        type(R.id.txtMobileNumber, number);
        type(R.id.txtPassword, password);
        return press(button);
    }

    /**
     * The last name is always the same, so only first name, number, password and email vary
     * between cases.
     */
    String register(String first, String number, String password, String email) {
        type(R.id.txtFirstName, first);
        type(R.id.txtLastName, "Haddad");
        type(R.id.txtMobileNumber, number);
        type(R.id.txtPassword, password);
        type(R.id.txtEmailAddress, email);
        return press(R.id.btnRegister);
    }

    /**
     * Builds a fresh RegisterActivity, makes it the current screen and returns its city spinner
     * for country().
     */
    Spinner openRegister() {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        return (Spinner) screen.findViewById(R.id.spCities);
    }

    void country(int position, Spinner cities, String firstCity) {
        ((Spinner) screen.findViewById(R.id.spCountries)).setSelection(position);
        // A spinner shows only its selected item, so its texts equal the first city plus one
        // newline once that country's cities have loaded. For example, position 1 waits for Cairo
        // followed by a newline.
        Host.waitFor(firstCity, () -> Host.texts(cities).equals(firstCity + "\n"));
    }

    void waitForToast(int id) {
        Host.waitFor(s(id), () -> s(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the app's next alert, closed with its first button. */
    String answer() {
        // Waits until the newest dialog is a SimpleAlertDialog that is showing, so a progress
        // dialog that is still open does not count.
        Host.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof SimpleAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
        dialog.findViewById(R.id.btnOk).performClick();
        return message;
    }

    String started() {
        // Removes the intent from the shadow's queue, so two calls read two different starts.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginChecksCountryNumberAndPassword() {
        screen = Robolectric.buildActivity(loginAcitivity.class).setup().get();
        // Each line checks one rule in turn, each with its own toast: country position 2 is
        // refused, then a blank number, an 8-digit number, a number starting with 0, a blank
        // password and a 5-character password.
        assertEquals(s(R.string.choose_country), login(2, "501234567", "secret123", R.id.btnLogin));
        assertEquals(s(R.string.enter_mobi), login(0, " ", "secret123", R.id.btnLogin));
        assertEquals(s(R.string.m_cannot_less_than), login(0, "50123456", "secret123", R.id.btnLogin));
        assertEquals(s(R.string.cant_start), login(0, "050123456", "secret123", R.id.btnLogin));
        assertEquals(s(R.string.enter_password), login(0, "501234567", " ", R.id.btnLogin));
        assertEquals(s(R.string.password_cant), login(0, "501234567", "12345", R.id.btnLogin));
        // After 300 ms nothing is finishing, so none of the refused inputs led past the login
        // screen.
        Host.idle(300);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginStoresTheAccountAndOpensMainOrSaysTheNumberOrPasswordIsWrong() {
        screen = Robolectric.buildActivity(loginAcitivity.class).setup().get();
        login(0, "501234567", "secret124", R.id.btnLogin);
        // secret124 differs from the seed password by one character, so the backend answers with
        // the wrong number or password alert.
        assertEquals(s(R.string.wrong_mob_password), answer());
        // Taken before the login so the expected expiry can be computed. A real network round trip
        // lies in between, which is why the check below allows a tolerance.
        long now = System.currentTimeMillis();
        login(0, "501234567", "secret123", R.id.btnLogin);
        Host.waitFor("login", screen::isFinishing);
        assertEquals(MainActivity.class.getName(), started());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getString("accessToken", "").isEmpty());
        // The token expiry is stored as a decimal string, 86400000 ms (24 hours) after login. The
        // 60000 ms of slack covers the time the request takes.
        assertEquals(now + 86400000, Long.parseLong(prefs.getString("expireTokenTime", "")), 60000);
        assertEquals("secret123", prefs.getString("password", ""));
        // The local number 501234567 is stored with the 00966 prefix of country position 0.
        assertEquals("00966501234567", new DatabaseHandler(app).getInfo().getNumber());
    }

    @Test
    public void aForgottenPasswordIsTextedToAKnownNumberOnly() {
        screen = Robolectric.buildActivity(loginAcitivity.class).setup().get();
        // The password field is left empty, because the forgotten-password request uses only
        // country and number.
        login(0, "501234567", "", R.id.forgetPassword);
        waitForToast(R.string.request_password_sent);
        // The console's sms query returns what was texted to that full number, so the test reads
        // the password from it.
        assertTrue(Host.console("sms?to=00966501234567").contains("Your password is secret123"));
        // The same digits under country position 1 form a different full number, since that
        // country's code is +20 as the register test shows. The backend does not know that number.
        login(1, "501234567", "", R.id.forgetPassword);
        assertEquals(s(R.string.wrong_number), answer());
    }

    @Test
    public void registerChecksItsFieldsAndReloadsTheCitiesOfTheCountry() throws Exception {
        Spinner cities = openRegister();
        // Registration insists on a country before it checks any other field.
        assertEquals(s(R.string.choose_country), register("Omar", "512345678", "omar123", "omar@example.com"));
        country(1, cities, "Cairo");
        // The country code label follows the selected country.
        assertEquals("+20", ((TextView) screen.findViewById(R.id.tvCountryCode)).getText().toString());
        country(0, cities, "Riyadh");
        // Switching back to position 0 reloads its list, which has three cities.
        assertEquals(3, cities.getCount());
        // Field rules in order, each refused: a 2-letter first name, an 8-digit number, a leading
        // 0, a 5-character password, and an email without a dot in its domain.
        assertEquals(s(R.string.enter_your_fname), register("Om", "512345678", "omar123", "omar@example.com"));
        assertEquals(s(R.string.m_cannot_less_than), register("Omar", "51234567", "omar123", "omar@example.com"));
        assertEquals(s(R.string.cant_start), register("Omar", "051234567", "omar123", "omar@example.com"));
        assertEquals(s(R.string.enter_your_password), register("Omar", "512345678", "omar1", "omar@example.com"));
        assertEquals(s(R.string.wrong_email), register("Omar", "512345678", "omar123", "omar@example"));
        // This email belongs to an existing account, so the backend refuses it with a toast.
        register("Omar", "598765432", "omar123", "sara.rider@example.com");
        waitForToast(R.string.email_exist);
        // With the server stopped, the request cannot connect, and the app shows an alert rather
        // than a toast.
        BackendServer.stop();
        register("Omar", "598765432", "omar123", "omar@example.com");
        assertEquals(s(R.string.couldnt_connect), answer());
    }

    @Test
    public void aNewRiderRegistersAndConfirmsWithTheTextedCodeInArabic() {
        ((Switch) Robolectric.buildActivity(LanguageActivity.class).setup().get().findViewById(R.id.swipToArabic)).setChecked(true);
        // Turning the language switch on opened login. From here on, city names come back in
        // Arabic.
        assertEquals(loginAcitivity.class.getName(), started());
        country(0, openRegister(), "الرياض");
        register("Omar", "512345678", "omar123", "omar@example.com");
        // A successful registration closes the screen, opens ConfirmActivity, and keeps the
        // password and the full number locally.
        Host.waitFor("registered", screen::isFinishing);
        assertEquals(ConfirmActivity.class.getName(), started());
        assertEquals("omar123", PreferenceManager.getDefaultSharedPreferences(app).getString("password", ""));
        assertEquals("00966512345678", new DatabaseHandler(app).getInfo().getNumber());

        country(0, openRegister(), "الرياض");
        // Registering the same number again with another email brings the confirm alert, and
        // answering it opens ConfirmActivity.
        register("Omar", "512345678", "omar123", "omar2@example.com");
        assertEquals(s(R.string.want_to_confirm), answer());
        screen = Host.next(ConfirmActivity.class);
        // The confirm screen shows the full number being confirmed.
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("00966512345678"));
        // An empty code and a 5-digit code are refused before any request is made.
        assertEquals(s(R.string.enter_conf_code), press(R.id.btnConfirm));
        type(R.id.txtConfirmCode, "12345");
        assertEquals(s(R.string.code_canot_less), press(R.id.btnConfirm));
        press(R.id.btnRequestCode);
        waitForToast(R.string.request_code_sent_mobil);
        // The number may have received more than one code. The loop keeps the last match, so the
        // newest code is the one entered.
        Matcher texted = Pattern.compile("Your confirmation code is (\\d{6})").matcher(Host.console("sms?to=00966512345678"));
        String code = null;
        while (texted.find())
            code = texted.group(1);
        type(R.id.txtConfirmCode, code);
        press(R.id.btnConfirm);
        Host.waitFor("confirmed", screen::isFinishing);
        assertEquals(MainActivity.class.getName(), started());
        // The confirmed code is saved in the local database.
        assertEquals(code, new DatabaseHandler(app).getInfo().get_code());

        // Back on a fresh confirm screen returns to login; Host.next fails if any other screen was
        // started.
        screen = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        press(R.id.btnBack);
        Host.next(loginAcitivity.class);
    }
}
