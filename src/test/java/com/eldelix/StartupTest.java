/*
 * Robolectric tests of the first start: splash, PIN registration, the biometric question and the
 * dashboard. They also cover a mismatched second PIN, backing out, the database key kept in
 * default shared preferences, and both outcomes of the biometric prompt. Child screens are fetched
 * with startForResult and answered with returnResult, so the splash reacts as it would to a
 * finished screen.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.TextView;

import com.eldelix.activities.BioAuthConfirmActivity;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.PinCodeInputActivity;
import com.eldelix.activities.SplashActivity;

import app.auth.HttpHelper;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTest {

    /**
     * This is the MAIN/LAUNCHER intent Android sends to a launcher activity; every splash here is
     * built with it.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstStartRegistersPinAndOpensDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // Splash setup is expected to create the shared HTTP request queue.
        assertNotNull(HttpHelper.requestQueue);
        idle(1000);

        PinCodeInputActivity input = startForResult(splash, PinCodeInputActivity.class).get();
        TextView title = input.findViewById(R.id.tv_title);
        assertEquals(input.getString(R.string.pin_reg_title1), title.getText().toString());
        // The first four digits switch the title to the confirm prompt, and the same four again
        // finish registration. The hashed PIN and PREFS_USE_PIN_AUTH are checked after the result
        // reaches the splash.
        typePin(input, "1234");
        assertEquals(input.getString(R.string.pin_reg_title2), title.getText().toString());
        typePin(input, "1234");
        assertEquals("PIN registration is completed.", ShadowToast.getTextOfLatestToast());
        returnResult(splash, input);
        assertEquals(prefs().hashPin("1234"), prefs().prefs.getString("PREFS_PIN_CODE_DATA", ""));
        assertTrue(prefs().prefs.getBoolean("PREFS_USE_PIN_AUTH", false));

        // The splash asks about biometrics only after the PIN result. Cancelling must start the
        // dashboard and finish the splash.
        BioAuthConfirmActivity confirm = startForResult(splash, BioAuthConfirmActivity.class).get();
        confirm.findViewById(R.id.btn_cancel).performClick();
        returnResult(splash, confirm);
        Intent dashboard = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void differentSecondPinStartsRegistrationOver() {
        // Built with no intent, the screen starts in registration mode. A differing second PIN
        // must show a dialog, go back to the first prompt and clear enteredPin.
        PinCodeInputActivity input = Robolectric.buildActivity(PinCodeInputActivity.class).setup().get();
        typePin(input, "1234");
        typePin(input, "5678");
        assertTrue(latestDialogMessage().startsWith("PIN is different from previous one."));
        TextView title = input.findViewById(R.id.tv_title);
        assertEquals(input.getString(R.string.pin_reg_title1), title.getText().toString());
        assertEquals("", input.enteredPin);
    }

    @Test
    public void databaseKeyIsKeptAcrossStarts() {
        // The application's onCreate has run before the test, so a key must already be stored as
        // Base64 text of 64 bytes, the length RealmConfiguration.Builder.encryptionKey demands.
        // Running onCreate again must reuse that key. The empty transactions prove the database
        // opens before and after, because the Realm stub throws on a different key for the same
        // file.
        MPMApp app = (MPMApp) RuntimeEnvironment.getApplication();
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("RealmKey", "");
        assertEquals(64, Base64.decode(stored, Base64.DEFAULT).length);
        Realm.getDefaultInstance().executeTransaction(realm -> { });
        app.onCreate();
        assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(app).getString("RealmKey", ""));
        Realm.getDefaultInstance().executeTransaction(realm -> { });
    }

    @Test
    public void leavingRegistrationClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        idle(1000);
        PinCodeInputActivity input = startForResult(splash, PinCodeInputActivity.class).get();
        // Backing out of registration must finish the splash once its result is returned.
        input.onBackPressed();
        returnResult(splash, input);
        assertTrue(splash.isFinishing());
    }

    /** Registers 1234 and confirms biometrics; returns the splash waiting for the prompt. */
    private static SplashActivity confirmBiometrics() {
        // Biometrics must be reported available before the splash is built, or the confirm button
        // has no prompt to open.
        SettingsTest.biometricsAvailable();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        idle(1000);
        PinCodeInputActivity input = startForResult(splash, PinCodeInputActivity.class).get();
        typePin(input, "1234");
        typePin(input, "1234");
        returnResult(splash, input);
        BioAuthConfirmActivity confirm = startForResult(splash, BioAuthConfirmActivity.class).get();
        confirm.findViewById(R.id.btn_confirm).performClick();
        returnResult(splash, confirm);
        return splash;
    }

    @Test
    public void confirmedBiometricsAreTurnedOnByThePrompt() {
        SplashActivity splash = confirmBiometrics();
        // A successful prompt must turn biometric login on and let the splash go on to the
        // dashboard.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(0);
        assertTrue(prefs().isUseBioAuth());
        assertEquals(DashboardActivity.class.getName(),
            shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promptErrorIsShownThenStartGoesOn() {
        SplashActivity splash = confirmBiometrics();
        // On a prompt error the message is shown in an androidx AlertDialog. The start goes on
        // only after its positive button is pressed, and biometrics stay off.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        idle(0);
        assertEquals("Too many attempts", latestDialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(prefs().isUseBioAuth());
        assertEquals(DashboardActivity.class.getName(),
            shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
