/*
 * Static helpers shared by the tests. prepare sets up the device side before any screen is built,
 * and the rest drive time, screens and the backend console. Time moves in 50 ms steps that both
 * advance the main looper's clock and sleep for real, so the app's network and hub threads, which
 * run on real time, keep pace. next, logIn and waitFor together follow the app from one activity
 * to the next, because Robolectric only records started activities and never builds them.
 */
package com.talnevex.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part under Robolectric, done by the host and never by the app: the backend
 * replacement, granted permissions, the maps and Play services packages, a GPS fix; and the
 * hands that move the time on and open the screens the app starts.
 */
public class Host {
    /**
     * The default location. HostGeocoder places it in Saudi Arabia because its longitude, 46.6753,
     * is not below 36.
     */
    public static final double LAT = 24.7136, LNG = 46.6753;

    public static String backend() {
        // The system property taxi.backend overrides the backend address, and prepare starts the
        // server on that address's port.
        return System.getProperty("taxi.backend", "http://127.0.0.1:18937");
    }

    public static void prepare() {
        // The server starts before anything else, so the first screen's requests find it running.
        backend.BackendServer.start(URI.create(backend()).getPort());
        try {
            // each test starts the app anew: its in-app broadcasts go to this test's screens only
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the app's permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // Registers the maps and Play services packages as installed, so package lookups by the
        // app find them.
        for (String name : new String[]{"com.google.android.apps.maps", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // GPS reports as enabled; locations reach listeners only when a test hands one in through
        // fix.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix, handed to whoever listens now. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current wall time and the current elapsed-realtime clock, so the
        // location reads as fresh to code that compares its age.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Lets time pass on the main thread, as long as given. */
    public static void idle(long millis) {
        // Rounds up to whole 50 ms steps. For example, idle(120) runs steps at 0, 50 and 100, so
        // 150 ms pass both on the looper and in real time.
        for (long passed = 0; passed < millis; passed += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The real sleep gives background threads, such as network replies, time to finish
            // before the looper runs their results.
            sleep(50);
        }
    }

    /** Lets time pass until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        // The condition is checked before every step, so one that is already true costs no time.
        // The error comes after 401 steps of 50 ms, about 20 s.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 400)
                throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(50);
        }
    }

    /** Opens the screen that the app started last, as the system would. */
    public static <A extends Activity> A next(Class<A> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // Checks the class as well, so a test fails at once when the app went to a different
        // screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so any extras the app put in arrive as they would on a
        // device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The seed rider logs in on that login screen. */
    public static void logIn(loginAcitivity login, String password) {
        ((Spinner) login.findViewById(R.id.spCountries)).setSelection(0);
        ((EditText) login.findViewById(R.id.txtMobileNumber)).setText("501234567");
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        // The click starts the login request. waitFor then returns only once the screen is
        // finishing, which happens after a successful login.
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login", login::isFinishing);
    }

    /** The seed rider logs in on a new login screen. */
    public static void logIn() {
        logIn(Robolectric.buildActivity(loginAcitivity.class).setup().get(), "secret123");
    }

    public static String text(View view) {
        // Casts the view, so the view passed in, or the view the id names, must be a TextView or a
        // subclass such as EditText or Button.
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    public static boolean shown(Activity screen, int id) {
        // Checks only this view's own visibility flag, not its parents', unlike texts.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The drivers' side: a call to the backend replacement's console. */
    public static String console(String pathAndQuery) {
        try {
            // The path is relative to /console/ on the backend, for example reset,
            // block?number=... or sms?to=...; the caller encodes any query.
            HttpURLConnection connection = (HttpURLConnection) new URL(backend() + "/console/" + pathAndQuery).openConnection();
            // Error statuses return their body instead of throwing, so a caller can read the
            // server's reply.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure fails the test rather than returning partial text.
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen. */
    public static String texts(View view) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder texts = new StringBuilder();
        // Empty texts are skipped. Every other TextView, including EditText and Button, adds its
        // text and one newline, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interrupt is not lost while the calling loop goes
            // on.
            Thread.currentThread().interrupt();
        }
    }
}
