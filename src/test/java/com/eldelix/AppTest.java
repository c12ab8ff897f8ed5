/*
 * Base class for the app's Robolectric tests. It clears static singletons before each test and
 * provides static helpers. The helpers run the main looper, wait on conditions, tap PIN keys and
 * read the latest dialog's message. They also relay a started-for-result activity's result back to
 * its host. startForResult saves the launching intent in lastForResult and returnResult reuses it,
 * so each returnResult pairs with the startForResult call before it.
 */
package com.eldelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.HttpHelper;
import app.auth.MpmPreferences;
import app.auth.PasswordRepository;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: singletons reset per test, looper, PIN keys, dialogs. */
public abstract class AppTest {

    @Before
    public void resetSingletons() {
        // Clearing these before each test keeps state from one test out of the next.
        PasswordRepository.instance = null;
        MpmPreferences.instance = null;
        HttpHelper.requestQueue = null;
    }

    public static MpmPreferences prefs() {
        return MpmPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds or 20 s have passed. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 20_000);
    }

    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Each pass runs pending main-looper work and then sleeps 20 ms so background threads can
        // post back. The default of 20 000 ms allows at most about a thousand passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a condition met right at the deadline still
        // counts.
        return condition.getAsBoolean();
    }

    /** Taps the PIN keys of PinCodeInputActivity / PinCodeVerifyActivity. */
    public static void typePin(Activity activity, String pin) {
        int[] keys = {R.id.btn_pin_0, R.id.btn_pin_1, R.id.btn_pin_2, R.id.btn_pin_3, R.id.btn_pin_4,
            R.id.btn_pin_5, R.id.btn_pin_6, R.id.btn_pin_7, R.id.btn_pin_8, R.id.btn_pin_9};
        for (char c : pin.toCharArray()) {
            // Each character picks a key by its digit value, e.g. '7' - '0' = 7. A non-digit falls
            // outside the array and throws.
            activity.findViewById(keys[c - '0']).performClick();
        }
        // Idling 300 ms lets the main-looper work queued by the taps, including delayed posts, run
        // before the caller checks.
        idle(300);
    }

    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return String.valueOf(message.getText());
    }

    /** Starts the activity the host asked a result of, as Android would. */
    public static <T extends AppCompatActivity> ActivityController<T> startForResult(
            Activity host, Class<T> expected) {
        // Takes the host's next pending for-result start and consumes it. The test fails if there
        // was none or if a different activity was started.
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        org.junit.Assert.assertNotNull("no activity started for a result", next);
        org.junit.Assert.assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        lastForResult = next.intent;
        // setup takes the activity through create, start and resume with the captured intent.
        return Robolectric.buildActivity(expected, next.intent).setup();
    }

    public static Intent lastForResult;

    /** Hands a finished activity's result back to its host. */
    public static void returnResult(Activity host, Activity finished) {
        // The result code and intent are read from the finished activity, so it must already have
        // called finish.
        org.junit.Assert.assertTrue(finished.isFinishing());
        shadowOf(host).receiveResult(lastForResult, shadowOf(finished).getResultCode(),
            shadowOf(finished).getResultIntent());
        // Runs any main-looper work queued while the result was delivered.
        idle(0);
    }
}
