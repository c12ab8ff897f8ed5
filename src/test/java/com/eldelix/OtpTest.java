/*
 * Tests adding an OTP seed to a stored credential, by typing it in or by scanning an otpauth link,
 * and checks the stored TOTP code against a reference computation. Credentials come from
 * CredentialListTest helpers, and the scan reuses QrLoginTest's frame feeder on the QR screen's
 * camera. The rescan test also collects the log to show the seed is never written there.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.QRCodeActivity;

import app.credentials.dialogs.AddCredentialsDialog;
import app.credentials.dialogs.OtpSeedKeyDialog;

import io.realm.Realm;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import models.CredentialRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

/** Job 9: OTP seeds and TOTP codes. */
@RunWith(RobolectricTestRunner.class)
public class OtpTest extends AppTest {

    static final String SEED = "JBSWY3DPEHPK3PXP";

    /**
     * Gives credential 1 an OTP state of 1 and the given secret, then writes the record back in
     * one Realm transaction.
     */
    static void storeWithOtp(String secret) {
        CredentialListTest.store(1, "example.com", "alice", "secret12");
        CredentialRecord record = CredentialListTest.stored(1);
        record.otpState = 1;
        record.otpSecret = secret;
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(record));
    }

    /** RFC 6238 over 60-second steps, keyed with the seed's UTF-8 bytes, as the app computes it. */
    static String totp(String seed, long millis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "RAW"));
        // The counter is the count of whole 60-second steps, as an 8-byte big-endian long: 125,000
        // ms gives step 2.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 60_000).array());
        // The low four bits of the last hash byte pick the offset, so a last byte of 0x5A starts
        // the 4 bytes at index 10.
        int offset = hash[hash.length - 1] & 15;
        // The sign bit is masked off before taking six decimal digits, and the format pads them,
        // so 42 becomes "000042".
        int value = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1_000_000;
        return String.format("%06d", value);
    }

    private static AddCredentialsDialog editDialog(DashboardActivity dashboard) {
        // Clicking the first row opens the edit dialog under its tag.
        CredentialListTest.row(CredentialListTest.list(dashboard), 0).performClick();
        return CredentialListTest.dialog(dashboard, "ADD_CREDENTIALS_TAG");
    }

    @Test
    public void manualSeedIsStoredWithItsTotpCode() throws Exception {
        CredentialListTest.store(1, "example.com", "alice", "secret12");
        DashboardActivity dashboard = CredentialListTest.dashboard();
        AddCredentialsDialog edit = editDialog(dashboard);
        // The OTP setup section is visible for this credential before any seed is added.
        assertEquals(View.VISIBLE, edit.otpSetupLayout.getVisibility());
        edit.manualEditButton.performClick();
        OtpSeedKeyDialog seed = CredentialListTest.dialog(dashboard, "OTP_SEED_KEY_TAG");
        assertEquals("example.com", seed.website.getText().toString());
        assertFalse(seed.username.isEnabled());
        // With the key field still empty, Done shows this warning.
        seed.doneButton.performClick();
        assertEquals("Fields cannot be left empty", ShadowToast.getTextOfLatestToast());

        seed.otpKey.setText(SEED);
        // The code depends on the clock and the click may cross a 60-second boundary, so times
        // taken just before and after bound the step: with 119,999 ms before and 120,001 ms after,
        // the codes for step 1 and step 2 are both accepted.
        long before = System.currentTimeMillis();
        seed.doneButton.performClick();
        long after = System.currentTimeMillis();
        idle(0);
        assertEquals("Seed key added successfully.", ShadowToast.getTextOfLatestToast());
        CredentialRecord record = CredentialListTest.stored(1);
        assertEquals(SEED, record.otpSecret);
        assertTrue(record.otpCode, record.otpCode.equals(totp(SEED, before)) || record.otpCode.equals(totp(SEED, after)));
        // The account field keeps the credential's username.
        assertEquals("alice", record.account);
    }

    @Test
    public void rescanChecksTheCodeAndStoresTheMatchingOne() throws Exception {
        storeWithOtp(SEED);
        // Camera permission is granted before the dashboard starts so the QR screen can open its
        // scanner at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DashboardActivity dashboard = CredentialListTest.dashboard();
        AddCredentialsDialog edit = editDialog(dashboard);
        edit.rescanButton.performClick();
        QRCodeActivity manual = startForResult(dashboard, QRCodeActivity.class).get();
        // Choosing manual entry returns to the dashboard, which opens the seed dialog with the
        // username filled in.
        manual.enterManuallyButton.performClick();
        returnResult(dashboard, manual);
        OtpSeedKeyDialog manualSeed = CredentialListTest.dialog(dashboard, "OTP_SEED_KEY_TAG");
        assertEquals("alice", manualSeed.username.getText().toString());
        // The dialog is dismissed so the later lookup by tag finds the one opened after the scan.
        manualSeed.dismiss();

        edit.rescanButton.performClick();
        QRCodeActivity scan = startForResult(dashboard, QRCodeActivity.class).get();
        // In OTP mode the QR screen shows the site it expects the code for.
        assertEquals(View.VISIBLE, scan.otpFrame.getVisibility());
        assertEquals("example.com", scan.emailText.getText().toString());

        Camera camera = scan.codeScanner.camera;
        StringBuilder logged = new StringBuilder();
        // The tree collects every log message from here until it is uprooted.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.append(message).append('\n');
            }
        });
        // A link for another account and issuer is a mismatch: the screen shows an alert naming
        // them as "(bob,other)" and stays open.
        assertTrue(QrLoginTest.scan(camera, "otpauth://totp/other:bob?secret=ABCDEFGH&issuer=other",
            () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("(bob,other)"));
        assertFalse(scan.isFinishing());
        // A link without an issuer, and one without a path, are mismatches too.
        for (String link : new String[] {"otpauth://totp/example:alice?secret=" + SEED,
                "otpauth://totp?secret=ABCDEFGH&issuer=other"}) {
            // Each mismatch must show a new alert, so the wait compares against the previous one
            // by reference.
            AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(link, QrLoginTest.scan(camera, link, () -> ShadowAlertDialog.getLatestAlertDialog() != previous));
        }
        assertFalse(scan.isFinishing());

        String matching = "otpauth://totp/example:alice?secret=" + SEED + "&issuer=example";
        // The matching link, with issuer and account, makes the screen finish with the scanned
        // text as its result.
        assertTrue(QrLoginTest.scan(camera, matching, scan::isFinishing));
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(matching, result.getStringExtra("scanned_value"));
        // Uprooting before the check keeps the tree from collecting messages in later tests.
        Timber.uprootAll();
        assertFalse(logged.toString(), logged.toString().contains(SEED));
        returnResult(dashboard, scan);
        idle(0);
        // The dashboard stores the scanned issuer and opens the seed dialog for the same account.
        assertEquals("Updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("example", CredentialListTest.stored(1).issuer);
        OtpSeedKeyDialog seed = CredentialListTest.dialog(dashboard, "OTP_SEED_KEY_TAG");
        assertEquals("alice", seed.username.getText().toString());
    }
}
