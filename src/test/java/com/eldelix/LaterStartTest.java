/*
 * Checks what happens on later starts once a PIN is registered: the splash screen hands over to
 * the PIN screen or the biometric prompt, wrong PINs count the retries down, and the dashboard
 * asks for authentication again after a long absence but not after a short one. The @Before method
 * stores a hashed PIN in preferences ahead of every test, so each test starts from the registered
 * state.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.eldelix.activities.AuthenticationActivity;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.PinCodeVerifyActivity;
import com.eldelix.activities.SplashActivity;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Jobs 2 and 11: later starts behind the PIN or biometrics, and the auto-lock. */
@RunWith(RobolectricTestRunner.class)
public class LaterStartTest extends AppTest {

    @Before
    public void registeredPin() {
        // commit writes synchronously, so the splash screen built next already sees the PIN flag
        // and the hash of "1234".
        prefs().prefs.edit().putBoolean("PREFS_USE_PIN_AUTH", true).putString("PREFS_PIN_CODE_DATA", prefs().hashPin("1234")).commit();
    }

    @Test
    public void wrongPinSaysTriesLeftAndRightPinOpensDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the splash screen's delayed work run before the test looks for the PIN screen it
        // starts.
        idle(1000);
        PinCodeVerifyActivity pin = startForResult(splash, PinCodeVerifyActivity.class).get();
        typePin(pin, "9999");
        // One wrong entry leaves four retries, so five wrong entries in all use them up.
        assertEquals("Invalid Pin. Please Try Again\nYou have 4 retries left", latestDialogMessage());
        typePin(pin, "1234");
        returnResult(splash, pin);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fifthWrongPinDisablesTheKeys() {
        PinCodeVerifyActivity pin = Robolectric.buildActivity(PinCodeVerifyActivity.class).setup().get();
        // Four wrong PINs bring the count down to one retry, and the keys must still be enabled
        // after each of them.
        for (int i = 0; i < 4; i++) {
            typePin(pin, "0000");
            assertTrue(pin.findViewById(R.id.btn_pin_5).isEnabled());
        }
        // The fifth wrong PIN reaches zero retries, after which the digit keys and delete are
        // disabled; two digits are checked for the rest.
        typePin(pin, "0000");
        assertEquals("Invalid Pin. Please Try Again\nYou have 0 retries left", latestDialogMessage());
        assertFalse(pin.findViewById(R.id.btn_pin_5).isEnabled());
        assertFalse(pin.findViewById(R.id.btn_pin_9).isEnabled());
        assertFalse(pin.findViewById(R.id.btn_pin_delete).isEnabled());
    }

    @Test
    public void biometricPromptFallsBackToThePin() {
        SettingsTest.biometricsAvailable();
        prefs().setUseBioAuth(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1000);
        // The prompt's error callback with this code and text is what must send the splash screen
        // on to the PIN screen; idle(0) then runs the posted work before the check.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(13, "PIN Authentication");
        idle(0);
        // The check is that the splash screen started the PIN screen for a result; there is no
        // assertion beyond that.
        startForResult(splash, PinCodeVerifyActivity.class);
    }

    @Test
    public void returnAfterFifteenMinutesAsksForAuthentication() {
        // Running the startup provider initialises ProcessLifecycleOwner, so the real process
        // lifecycle drives the dashboard's foreground observer.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.eldelix.androidx-startup");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        controller.pause().stop();
        // ProcessLifecycleOwner reports the process stop only after a short delay, so a second of
        // idle time is needed before the state reads CREATED.
        idle(1000);
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // Sixteen minutes back is past the fifteen-minute limit; it is set while the process
        // counts as stopped, before the return.
        dashboard.lastActiveTime = new Date(System.currentTimeMillis() - 16 * 60 * 1000);
        controller.start().resume();
        idle(0);
        Intent auth = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        // The extra defaults to true in this read, so false proves the dashboard set it and the
        // user cannot close the screen.
        assertFalse(auth.getBooleanExtra("allow_user_close", true));
    }

    @Test
    public void shortAbsenceAsksNothing() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        // A private registry takes the place of the process lifecycle, so the observer is driven
        // by hand with no startup provider and no delay.
        LifecycleRegistry process = new LifecycleRegistry(controller.get());
        process.addObserver(dashboard.foregroundObserver);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Fourteen minutes is under the limit, so the later ON_START must start nothing for a
        // result.
        dashboard.lastActiveTime = new Date(System.currentTimeMillis() - 14 * 60 * 1000);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle(0);
        assertNull(shadowOf(dashboard).getNextStartedActivityForResult());
    }
}
