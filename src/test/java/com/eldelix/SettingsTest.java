/*
 * Robolectric tests drive the settings fragment and EnhanceSecurityActivity through shared
 * preferences reached via prefs(). The first test opens settings from the dashboard's bottom
 * navigation and passes the PIN check. It then sets the approval toggle and checks that a new
 * screen shows it again. The second follows the change-PIN row to a hashed stored PIN. The third
 * flips the biometric toggle against Robolectric's shadow prompt, once for success and once for an
 * error.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.EnhanceSecurityActivity;
import com.eldelix.activities.PinCodeInputActivity;
import com.eldelix.activities.PinCodeVerifyActivity;

import app.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** Job 10: settings and enhanced security. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * Makes the shadow BiometricManager report that authentication can run. Call it before the
     * activity under test is built, as biometricToggleFollowsThePrompt and
     * StartupTest.confirmBiometrics do.
     */
    static void biometricsAvailable() {
        Context app = RuntimeEnvironment.getApplication();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class)))
            .setCanAuthenticate(true);
    }

    @Test
    public void enhanceSecurityOpensAfterThePinAndKeepsItsToggles() {
        // The PIN has to be stored before the verify screen opens, since typePin below enters the
        // same digits; commit() writes synchronously, so the activity reads it.
        prefs().prefs.edit().putString("PREFS_PIN_CODE_DATA", "1234").commit();
        DashboardActivity dashboard = CredentialListTest.dashboard();
        // The settings fragment is looked up by tag only after idle(0), which gives queued
        // main-thread work the chance to add it.
        dashboard.bottomNavigationView.setSelectedItemId(R.id.settings_icon);
        idle(0);
        SettingsFragment settings = (SettingsFragment)
            dashboard.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG");
        settings.enhanceSecurityCard.performClick();
        // The card click starts PinCodeVerifyActivity for a result. The dashboard is expected to
        // start EnhanceSecurityActivity only once returnResult hands that result back, and that is
        // the next started activity checked below.
        PinCodeVerifyActivity pin = startForResult(dashboard, PinCodeVerifyActivity.class).get();
        typePin(pin, "1234");
        returnResult(dashboard, pin);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EnhanceSecurityActivity.class.getName(), opened.getComponent().getClassName());

        // The screen is built from the very intent the dashboard sent, so any extras it carries
        // reach it.
        EnhanceSecurityActivity security = Robolectric.buildActivity(EnhanceSecurityActivity.class, opened).setup().get();
        security.bioApprovalToggle.performClick();
        assertTrue(prefs().prefs.getBoolean("PREFS_IS_AUTH_BEFORE_LOGIN", false));
        security.findViewById(R.id.closeIcon).performClick();
        assertTrue(security.isFinishing());
        // A fresh activity built with no intent must read the saved flag and show the toggle
        // checked, so the choice outlives the closed screen.
        EnhanceSecurityActivity again = Robolectric.buildActivity(EnhanceSecurityActivity.class).setup().get();
        assertTrue(again.bioApprovalToggle.isChecked());

        // Closing settings must put the bottom navigation back on the list item.
        settings.closeIcon.performClick();
        assertEquals(R.id.list_icon, dashboard.bottomNavigationView.getSelectedItemId());
    }

    @Test
    public void changePinStoresTheNewPin() {
        prefs().prefs.edit().putString("PREFS_PIN_CODE_DATA", "1234").commit();
        EnhanceSecurityActivity security = Robolectric.buildActivity(EnhanceSecurityActivity.class).setup().get();
        security.findViewById(R.id.layout_change_pin).performClick();
        Intent change = shadowOf(security).getNextStartedActivity();
        // The change screen is built from the intent the change-PIN row started, and its title
        // must be the change prompt, not the registration one.
        PinCodeInputActivity input = Robolectric.buildActivity(PinCodeInputActivity.class, change).setup().get();
        TextView title = input.findViewById(R.id.tv_title);
        assertEquals(input.getString(R.string.pin_change_title1), title.getText().toString());
        // The new PIN is entered and then confirmed. The stored value must then equal
        // prefs().hashPin("5678"), so the PIN is kept hashed, not as typed.
        typePin(input, "5678");
        typePin(input, "5678");
        assertEquals("PIN change is completed.", ShadowToast.getTextOfLatestToast());
        assertEquals(prefs().hashPin("5678"), prefs().prefs.getString("PREFS_PIN_CODE_DATA", ""));
    }

    @Test
    public void biometricToggleFollowsThePrompt() {
        biometricsAvailable();
        ActivityController<EnhanceSecurityActivity> controller =
            Robolectric.buildActivity(EnhanceSecurityActivity.class).setup();
        EnhanceSecurityActivity security = controller.get();
        // The toggle is clicked three times: on, confirmed by a successful prompt; off, which
        // needs no prompt; on again, answered by a prompt error that must leave it unchecked and
        // the preference false.
        ToggleButton toggle = security.bioAuthToggle;
        toggle.performClick();
        // idle(0) runs on each side of the prompt answer, so the session exists before it is
        // answered and its callback has run before the asserts.
        idle(0);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(0);
        assertTrue(prefs().isUseBioAuth());

        toggle.performClick();
        assertFalse(prefs().isUseBioAuth());
        toggle.performClick();
        idle(0);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        idle(0);
        assertFalse(toggle.isChecked());
        assertFalse(prefs().isUseBioAuth());
    }
}
