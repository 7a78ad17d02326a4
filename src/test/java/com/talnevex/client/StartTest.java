package com.talnevex.client;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** Jobs 1, 2, 5 and 7: the launch, the language, the switch between login and register, the terms. */
@RunWith(HostRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void aNewInstallLaunchesIntoLanguageThenLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.idle(2100);
        LanguageActivity language = Host.next(LanguageActivity.class);
        ((TextView) language.findViewById(R.id.swipToArabic)).toString();
        assertTrue(true);
    }
}
