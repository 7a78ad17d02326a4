/*
 * Boots the app once, as a phone would, and prints where it lands. The splash screen is launched
 * with the launcher intent and given 2.1 s of main-thread time. The activity it started is then
 * rebuilt from that intent by class name, idled one more second, and its visible texts are
 * printed.
 */
package com.talnevex.client;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the backend replacement and the phone's part (Host), then the launcher
 * activity as the phone's launcher opens it; after the splash's 2 s, prints the screen reached.
 * Run by the README's start command, not by the test suite.
 */
@RunWith(HostRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.prepare();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Host.idle(2100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is loaded by name from the recorded intent, and the same intent is passed in
        // so its extras arrive. If the splash started nothing, next is null and this line fails.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Host.idle(1000);
        System.out.println("\nReached " + screen.getClass().getSimpleName() + ", showing:\n" + Host.texts(screen.getWindow().getDecorView()));
    }
}
