package com.eldelix;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstStartRegistersPinAndOpensDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        assertNotNull(HttpHelper.requestQueue);
        idle(1000);

        PinCodeInputActivity input = startForResult(splash, PinCodeInputActivity.class).get();
        TextView title = input.findViewById(R.id.tv_title);
        assertEquals(input.getString(R.string.pin_reg_title1), title.getText().toString());
        typePin(input, "1234");
        assertEquals(input.getString(R.string.pin_reg_title2), title.getText().toString());
        typePin(input, "1234");
        assertEquals("PIN registration is completed.", ShadowToast.getTextOfLatestToast());
        returnResult(splash, input);
        assertEquals("1234", prefs().prefs.getString("PREFS_PIN_CODE_DATA", ""));
        assertTrue(prefs().prefs.getBoolean("PREFS_USE_PIN_AUTH", false));

        BioAuthConfirmActivity confirm = startForResult(splash, BioAuthConfirmActivity.class).get();
        confirm.findViewById(R.id.btn_cancel).performClick();
        returnResult(splash, confirm);
        Intent dashboard = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void differentSecondPinStartsRegistrationOver() {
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
        input.onBackPressed();
        returnResult(splash, input);
        assertTrue(splash.isFinishing());
    }
}
