package com.talnevex.client;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;

import com.talnevex.client.AppContextStateData.AppStateContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class RideTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void callACar() {
        loginAcitivity login = Robolectric.buildActivity(loginAcitivity.class).setup().get();
        ((Spinner) login.findViewById(R.id.spCountries)).setSelection(0);
        ((EditText) login.findViewById(R.id.txtMobileNumber)).setText("501234567");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("secret123");
        login.findViewById(R.id.btnLogin).performClick();
        Host.waitFor("login", login::isFinishing);
        MainActivity main = Host.next(MainActivity.class);
        Host.idle(500);
        Host.fix(Host.LAT, Host.LNG);
        LinearLayout carTypes = (LinearLayout) main.findViewById(R.id.grpCarTypes);
        Host.waitFor("car types", () -> carTypes.getChildCount() > 0);
        System.out.println("ADDRESS " + ((Button) main.findViewById(R.id.btnAdress)).getText());
        System.out.println(Host.texts(main.getWindow().getDecorView()));
        Host.waitFor("hub", () -> ((TextView) main.findViewById(R.id.connection_title)).getText().toString().equals(main.getString(R.string.connected)));
        main.findViewById(R.id.btnRequestButton).performClick();
        Host.waitFor("cars", () -> AppStateContext.carList != null && AppStateContext.carList.size() > 0);
        System.out.println(Host.console("accept?driver=1"));
        Host.waitFor("accepted", () -> main.findViewById(R.id.ClientResponse).getVisibility() == View.VISIBLE);
        System.out.println(Host.texts(main.getWindow().getDecorView()));
    }
}
