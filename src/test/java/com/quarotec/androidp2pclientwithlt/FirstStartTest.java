/*
 * Checks first-run behaviour using only the FreshApp rule, with no login. The SDK test moves the
 * main looper in virtual time while flipping GlobalData.isAgreementOk, to see set-up wait for the
 * agreement and then run once. The splash test builds SplashScreenActivity to see where a fresh
 * install is sent.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// First start of a fresh install
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @org.junit.Rule
    public final FreshApp fresh = new FreshApp();

    @Test
    public void sdkSetUpWaitsForTheAgreementThenRunsOnce() {
        GlobalData.isAgreementOk = false;
        GlobalData.isNetSDKInit = false;
        // Three seconds of looper time without the agreement must leave set-up undone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(GlobalData.isNetSDKInit);

        GlobalData.isAgreementOk = true;                      // what ticking the agreement box does
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(GlobalData.isNetSDKInit);

        // Five more seconds give a repeated set-up time to register a second
        // NetworkMonitorReceiver; counting exactly one shows it ran once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Application app = RuntimeEnvironment.getApplication();
        long monitors = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof NetworkMonitorReceiver).count();
        assertEquals(1, monitors);
    }

    @Test
    public void splashSendsAFreshInstallToLogin() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UsernameLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
