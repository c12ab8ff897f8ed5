/*
 * Drives screens that are started with their own intents: the authentication screen with the PIN
 * method, biometric verification and activation, and the keypad that sets and confirms a new PIN.
 * Each test builds its screen directly, follows the activity it starts and feeds the result back.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eldelix.activities.AuthenticationActivity;
import com.eldelix.activities.BiometricsActivationActivity;
import com.eldelix.activities.ConfirmPinCodeBiometricsActivity;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.EnhanceSecurityKeypadView;
import com.eldelix.activities.PinCodeVerifyActivity;
import com.eldelix.activities.VerifyBiometricsActivity;
import com.karikari.goodpinkeypad.GoodPinKeyPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the screens that their own intents start. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTest {

    private static void type(GoodPinKeyPad keyPad, String pin) {
        // Presses each character as its own key, as a user would tap them.
        for (char c : pin.toCharArray()) {
            keyPad.press(String.valueOf(c));
        }
    }

    @Test
    public void authenticationWithPinGivesItsResult() {
        // The PIN is stored here as plain "1234", not through hashPin.
        prefs().prefs.edit().putString("PREFS_PIN_CODE_DATA", "1234").commit();
        // The same intent builds both screens below; allow_user_close is true so the PIN screen
        // can be closed.
        Intent intent = new Intent().putExtra("auth_method", AuthenticationActivity.AuthMethod.PIN)
            .putExtra("allow_user_close", true);
        AuthenticationActivity closed = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        idle(100);
        PinCodeVerifyActivity closedPin = startForResult(closed, PinCodeVerifyActivity.class).get();
        // Closing the PIN screen must end the authentication screen with RESULT_CANCELED.
        closedPin.findViewById(R.id.btn_close).performClick();
        returnResult(closed, closedPin);
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        idle(100);
        PinCodeVerifyActivity pin = startForResult(auth, PinCodeVerifyActivity.class).get();
        // The right PIN instead ends it with RESULT_OK.
        typePin(pin, "1234");
        returnResult(auth, pin);
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }

    @Test
    public void verifyBiometricsOpensThePinScreenWhenAPinIsSet() {
        prefs().prefs.edit().putBoolean("PREFS_USE_PIN_AUTH", true).putString("PREFS_PIN_CODE_DATA", "1234").commit();
        VerifyBiometricsActivity verify = Robolectric.buildActivity(VerifyBiometricsActivity.class).setup().get();
        // With the PIN flag on, the button hands over to the PIN screen and this screen finishes.
        verify.authenticateButton.performClick();
        assertEquals(PinCodeVerifyActivity.class.getName(),
            shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void biometricsActivationOpensTheDashboardOnSuccess() {
        SettingsTest.biometricsAvailable();
        BiometricsActivationActivity activation =
            Robolectric.buildActivity(BiometricsActivationActivity.class).setup().get();
        activation.findViewById(R.id.activateButton).performClick();
        // idle(0) lets the prompt come up before the shadow reports success; the second idle runs
        // the success callback.
        idle(0);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(0);
        assertEquals("Authentication succeeded!", ShadowToast.getTextOfLatestToast());
        assertEquals(DashboardActivity.class.getName(),
            shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keypadPinIsConfirmedAndSaved() {
        EnhanceSecurityKeypadView keypad = Robolectric.buildActivity(EnhanceSecurityKeypadView.class).setup().get();
        // Four digits complete the first entry and start the confirm screen for a result.
        type(keypad.keyPad, "2468");
        ConfirmPinCodeBiometricsActivity confirm = startForResult(keypad, ConfirmPinCodeBiometricsActivity.class).get();
        GoodPinKeyPad confirmPad = confirm.findViewById(R.id.pinCodeKey);
        // A mismatch only shows a toast, and the pad then takes a fresh four digits.
        type(confirmPad, "1111");
        assertEquals("Invalid Pin Code. Try again.", ShadowToast.getTextOfLatestToast());
        type(confirmPad, "2468");
        // Only the hash of the PIN is stored, matched here by computing hashPin the same way.
        assertEquals(prefs().hashPin("2468"), prefs().prefs.getString("PREFS_PIN_CODE_DATA", ""));
        returnResult(keypad, confirm);
        assertTrue(keypad.isFinishing());
    }
}
