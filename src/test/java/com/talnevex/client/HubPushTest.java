/*
 * Exercises the app's live link to the backend: the SignalR hub connection held in HubFactory,
 * push messages delivered through GcmListnerService, and ClientService. Each test logs the seed
 * rider in and opens MainActivity, then drives the backend console or injects pushes. It waits on
 * visible texts, preferences or HubFactory.connection. Tests run in name order, and tearDown stops
 * any hub connection a test left running so the next test starts without one.
 */
package com.talnevex.client;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.BackgroundService.ClientService;
import com.talnevex.client.BackgroundService.GcmListnerService;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.HubHelpers.HubFactory;
import com.talnevex.client.Helpers.SharedPrefHelper.SharedPrefHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import microsoft.aspnet.signalr.client.hubs.HubConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub connection and its errors, push registration and pushed events, the background service, a new token on 401. */
@RunWith(HostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubPushTest {
    private Application app;

    @Before
    public void setUp() {
        Host.prepare();
        // Resetting the console clears the backend replacement's state, so accounts and tokens
        // from an earlier test do not carry over.
        Host.console("reset");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // When forceStop is already set, the hub was stopped before. Otherwise it is stopped here,
        // and the shared connection is cleared so the next test's MainActivity connects anew.
        if (!HubFactory.forceStop) {
            HubFactory.forceStop = true;
            HubFactory.connection.stop();
            HubFactory.connection = null;
        }
    }

    @Test
    public void blockedRiderIsLoggedOut() {
        connected();
        // Blocking the rider's full number on the server makes the app drop its hub connection,
        // return to login and clear the saved password.
        Host.console("block?number=00966501234567");
        Host.waitFor("hub dropped", () -> HubFactory.connection == null);
        Host.next(loginAcitivity.class);
        assertEquals("", pref("password"));
    }

    @Test
    public void connectsWithTheTokenAndASecondLoginSendsToLogin() throws Exception {
        MainActivity main = connected();
        // A global broadcast with the same action and method must not log the rider out; only the
        // server's second-login notice does.
        app.sendBroadcast(new Intent("com.talnevex.client").putExtra("method", "secondLogin"));
        Host.idle(200);
        assertFalse("another app's broadcast logged out", main.isFinishing());
        // A second hub client using the same token counts as a second login, after which the app's
        // own connection is dropped.
        HubConnection other = new HubConnection(AppConfig.HUB_HOST, "access_token=" + pref("accessToken"), true);
        other.start().get();
        Host.waitFor("hub dropped", () -> HubFactory.connection == null);
        other.stop();
        Host.next(loginAcitivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void hubRefusingTheTokenShowsTheErrorAndGetsANewOne() {
        Host.logIn();
        // The server refuses this token. A non-empty push_noti_key is the state
        // staleTokenIsRenewedAndThePushKeySent waits for, so the app starts as if the key had
        // already been sent.
        SharedPrefHelper.setSharedString(app, "accessToken", "refused");
        SharedPrefHelper.setSharedString(app, "push_noti_key", "sent");
        MainActivity main = Host.next(MainActivity.class);
        // The app answers the refusal by fetching a new token, and the error alert and the
        // disconnected title must both show.
        Host.waitFor("new token", () -> !pref("accessToken").equals("refused"));
        assertEquals(main.getString(R.string.hub_error), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(main.getString(R.string.disconnected), title(main));
    }

    @Test
    public void staleTokenIsRenewedAndThePushKeySent() {
        Host.logIn();
        String stale = pref("accessToken");
        // Resetting after login leaves the saved token unknown to the server, so MainActivity must
        // get a new one before it sends the push key.
        Host.console("reset");
        Host.next(MainActivity.class);
        Host.waitFor("push key", () -> !pref("push_noti_key").isEmpty());
        assertNotEquals(stale, pref("accessToken"));
    }

    @Test
    public void theDriversPushesReachTheRideAndTheServiceNotifies() throws Exception {
        MainActivity main = connected();
        // Handing in the default location lets the main screen load car types for that place.
        Host.fix(Host.LAT, Host.LNG);
        Host.waitFor("car types", () -> ((LinearLayout) main.findViewById(R.id.grpCarTypes)).getChildCount() > 0);
        main.findViewById(R.id.btnRequestButton).performClick();
        // Requesting a ride fills AppStateContext.carList. The DriverReply push then accepts for
        // driver 1 on call 1.
        Host.waitFor("cars", () -> AppStateContext.carList != null && !AppStateContext.carList.isEmpty());
        push("DriverReply", "{\"Accept\":true,\"DriverId\":1,\"CallId\":1}");
        Host.waitFor("accepted", () -> main.findViewById(R.id.ClientResponse).getVisibility() == View.VISIBLE);
        // The service the app started next is built from its recorded intent here, since
        // Robolectric does not run started services itself.
        ClientService service = Robolectric.buildService(ClientService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals("Client Service is running", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        push("DriverHere", "{\"DriverId\":1}");
        Host.waitFor("driver here", () -> ((TextView) main.findViewById(R.id.tv_driverHere)).getText().toString().equals(main.getString(R.string.driver_here)));
        // The DriverHere push both updates the label and posts notification id 3.
        assertEquals(main.getString(R.string.driver_is_here), shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3)).getContentText());
    }

    private void push(String message, String body) throws Exception {
        // The body is JSON nested as a string inside the AllBody JSON, with messageKey equal to
        // message.
        Intent intent = new Intent().putExtra("AllBody", new JSONObject().put("message", message).put("body", body).put("messageKey", message).toString());
        Robolectric.buildService(GcmListnerService.class, intent).create().startCommand(0, 1);
    }

    private MainActivity connected() {
        Host.logIn();
        MainActivity main = Host.next(MainActivity.class);
        // The connection title reading connected is the sign that the hub is up.
        Host.waitFor("hub", () -> title(main).equals(main.getString(R.string.connected)));
        return main;
    }

    private String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.connection_title)).getText().toString();
    }

    private String pref(String key) {
        return SharedPrefHelper.getSharedString(app, key);
    }
}
