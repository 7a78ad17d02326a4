/*
 * Drives the app's entry screens with Robolectric: the splash's choice of next screen from stored
 * account data, the language switches, the switches between login and register, and the terms
 * screen. Each test starts from Host.prepare and the Robolectric application. Each screen change
 * is followed by reading the next started activity, either through Host.next or shadowOf(app).
 */
package com.talnevex.client;

import android.app.Application;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.Switch;

import com.talnevex.client.DatabaseHandler.DatabaseHandler;
import com.talnevex.client.Helpers.LanguageHelper.LanguageHelper;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;
import com.talnevex.client.Model.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch, the language, the switch between login and register, the terms. */
@RunWith(HostRunner.class)
public class StartTest {
    Application app;

    @Before
    public void setUp() {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the splash and checks that nothing has started after 1800 ms of idling but something
     * has after 300 more, then returns that activity's class name. getNextStartedActivity consumes
     * the recorded intent, so repeated launches in one test do not see each other's results.
     */
    String launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.idle(1800);
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.idle(300);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchOpensWhatTheStoredAccountCallsFor() {
        DatabaseHandler db = new DatabaseHandler(app);
        Info info = db.getInfo();
        info.setNumber("00966501234567");
        info.set_code("secret123");
        db.updateInfo(info);
        // A stored number and code with no saved password send the user to the language screen and
        // clear the stored number.
        assertEquals(LanguageActivity.class.getName(), launch());
        assertEquals("", db.getInfo().getNumber());
        SharedPrefHelper.setSharedString(app, "password", "secret123");
        // The saved password alone still leads to the language screen, because the previous launch
        // left the stored number empty.
        assertEquals(LanguageActivity.class.getName(), launch());
        // Writing info back restores the number. With an empty code and the saved password the
        // splash opens the confirm screen; with the code set again it opens the main screen.
        info.set_code("");
        db.updateInfo(info);
        assertEquals(ConfirmActivity.class.getName(), launch());
        info.set_code("secret123");
        db.updateInfo(info);
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void swipingALanguageStoresItAndOpensLoginInIt() {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ((Switch) language.findViewById(R.id.swipToArabic)).setChecked(true);
        assertEquals("ar", LanguageHelper.getCurrentLanguage(app));
        assertEquals("تسجيل الدخول", ((Button) Host.next(loginAcitivity.class).findViewById(R.id.btnLogin)).getText().toString());
        language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ((Switch) language.findViewById(R.id.swipToEnglish)).setChecked(false);
        assertEquals("en", LanguageHelper.getCurrentLanguage(app));
        assertEquals("Log in", ((Button) Host.next(loginAcitivity.class).findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void swipingSwitchesBetweenLoginAndRegister() {
        loginAcitivity login = Robolectric.buildActivity(loginAcitivity.class).setup().get();
        ((Switch) login.findViewById(R.id.swipToRegister)).setChecked(false);
        RegisterActivity register = Host.next(RegisterActivity.class);
        ((Switch) register.findViewById(R.id.swipToLogin)).setChecked(false);
        Host.next(loginAcitivity.class);
    }

    @Test
    public void theTermsOpenFromRegisterUnderTheirToolbar() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tvOurTerms).performClick();
        AcceptTermsActivity terms = Host.next(AcceptTermsActivity.class);
        // The terms screen carries the fixed toolbar title "Taxi", and its view tree contains the
        // full terms text.
        assertEquals("Taxi", ((Toolbar) terms.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(Host.texts(terms.getWindow().getDecorView()).contains(terms.getString(R.string.scr_terms_text)));
    }
}
