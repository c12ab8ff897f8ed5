/*
 * Runs QR login end to end against a local QrLoginServer: a QR code is rendered into camera
 * preview frames for the scanner, or given as a deep link, the dashboard matches the site to
 * stored credentials, and the chosen credential is sent to the server, whose received list the
 * tests check. The server a test starts is kept in a field so the @After method can stop it.
 * Helpers wait for the dialogs the dashboard shows asynchronously and read the message of the
 * custom toast dialog.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.TextView;

import com.eldelix.activities.AuthenticationActivity;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.PinCodeVerifyActivity;
import com.eldelix.activities.QRCodeActivity;
import com.eldelix.activities.SplashActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.credentials.dialogs.FoundCredentialsDialog;
import app.credentials.dialogs.NotFoundCredentialsDialog;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.QrLoginServer;

/** Jobs 7 and 8: QR login against the website stand-in, from the scan tab and the deep link. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest extends AppTest {

    private QrLoginServer server;

    private QrLoginServer startServer(String siteDomain) throws Exception {
        // The server gets port 0, the site domain its QR text names, and 3.
        server = new QrLoginServer(0, siteDomain, 3);
        server.start();
        return server;
    }

    @After
    public void stopServer() {
        // A test that fails before starting the server leaves the field null.
        if (server != null) {
            server.stop();
        }
    }

    /** The pinned HTTPS queue is set up by the splash screen, as at every start. */
    private static void startUp() {
        Robolectric.buildActivity(SplashActivity.class).create();
    }

    /** An NV21 frame whose luminance plane shows the QR code, turned by quarter turns. */
    static byte[] frame(String text, int width, int height, int turns) throws Exception {
        // The code is drawn as a height by height square, which fits inside a frame wider than it
        // is tall.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        // NV21 holds a luminance plane of width times height bytes followed by half as many chroma
        // bytes; only luminance is filled and chroma stays zero.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The square is centred horizontally: in a 640 by 480 frame, mx runs from 0 at x =
                // 80 to 479 at x = 559.
                int mx = x - (width - height) / 2;
                int column = mx, row = y;
                // Each pass rotates the lookup a quarter turn, (column, row) becoming (row, height
                // - 1 - column), so with one turn and height 480 the pixel at (0, 0) reads the
                // matrix at (0, 479).
                for (int turn = 0; turn < turns; turn++) {
                    int next = row;
                    row = height - 1 - column;
                    column = next;
                }
                // Pixels outside the square count as light; BitMatrix.get takes x then y, hence
                // column before row.
                boolean dark = mx >= 0 && mx < height && matrix.get(column, row);
                // Dark modules get luminance 0 and light ones 255.
                data[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return data;
    }

    /**
     * Shows the QR code to the scanner's camera as a hand does, frame after frame, each a quarter
     * turn further, until the scan is done: at one angle ZXing misses a few clean codes for good.
     */
    static boolean scan(Camera camera, String text, BooleanSupplier done) throws Exception {
        // Frames are sized to the preview size the camera reports, since NV21 bytes carry no
        // dimensions of their own.
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int turns = 0; turns < 4; turns++) {
            // Each turn is one frame waited on for up to five seconds, so a code missed at one
            // angle is tried at the next; after four misses the result is false.
            shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height, turns));
            if (await(done, 5_000)) {
                return true;
            }
        }
        return false;
    }

    private static <T> T shownDialog(DashboardActivity activity, Class<T> type) throws Exception {
        // The found and not-found dialogs share one fragment tag, so the wait is for a fragment of
        // the wanted type under it, not just any fragment.
        assertTrue(await(() -> type.isInstance(
            activity.getSupportFragmentManager().findFragmentByTag("DELETE_CREDENTIALS_TAG"))));
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag("DELETE_CREDENTIALS_TAG"));
    }

    private static String largeToast() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when no dialog is shown or the latest has no message view, so callers' equals
        // checks keep waiting.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void scanTabFindsTheCredentialAndSendsItEncrypted() throws Exception {
        startServer("example.com");
        startUp();
        // Stored with an https scheme while the server's domain is bare, so the match must look
        // past the scheme.
        CredentialListTest.store(1, "https://example.com", "alice", "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DashboardActivity dashboard = CredentialListTest.dashboard();
        dashboard.bottomNavigationView.setSelectedItemId(R.id.scan_icon);

        QRCodeActivity scan = startForResult(dashboard, QRCodeActivity.class).get();
        // The scan ends when the QR screen finishes, and its result carries the server's QR text
        // unchanged.
        assertTrue(scan(scan.codeScanner.camera, server.qrText(), scan::isFinishing));
        assertEquals(server.qrText(), shadowOf(scan).getResultIntent().getStringExtra("scanned_value"));
        returnResult(dashboard, scan);

        FoundCredentialsDialog found = shownDialog(dashboard, FoundCredentialsDialog.class);
        TextView password = found.getView().findViewById(R.id.passwordText);
        // The found dialog masks the password instead of showing it.
        assertEquals("********", password.getText().toString());
        found.sendButton.performClick();
        assertTrue(await(() -> "Sent successfully !!!".equals(largeToast())));
        // The server records the credential as username and password joined by a bar.
        assertEquals("alice|secret12", server.received.get(0));
    }

    @Test
    public void deepLinkRunsTheLoginAfterThePin() throws Exception {
        startServer("example.com");
        // PIN auth and the auth-before-login flag are both on, and the PIN is stored plain.
        prefs().prefs.edit().putBoolean("PREFS_USE_PIN_AUTH", true).putString("PREFS_PIN_CODE_DATA", "1234")
            .putBoolean("PREFS_IS_AUTH_BEFORE_LOGIN", true).commit();
        CredentialListTest.store(1, "example.com", "alice", "secret12");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse(server.deepLink()))).setup().get();
        // Lets the splash screen's delayed start run before looking for the PIN screen.
        idle(1000);
        PinCodeVerifyActivity pin = startForResult(splash, PinCodeVerifyActivity.class).get();
        typePin(pin, "1234");
        returnResult(splash, pin);

        Intent next = shadowOf(splash).getNextStartedActivity();
        // After the PIN, the splash screen passes the deep link's QR text on to the dashboard in
        // the DeepLinkQrData extra.
        assertEquals(server.qrText(), next.getStringExtra("DeepLinkQrData"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        shownDialog(dashboard, FoundCredentialsDialog.class).sendButton.performClick();
        // With auth-before-login on, Send first starts authentication for a result, and nothing
        // reaches the server yet.
        Intent auth = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(server.received.isEmpty());
        // Only the OK result from authentication lets the send go through.
        shadowOf(dashboard).receiveResult(auth, android.app.Activity.RESULT_OK, null);
        assertTrue(await(() -> server.received.size() == 1));
        assertEquals("alice|secret12", server.received.get(0));
    }

    @Test
    public void unknownSiteOpensTheNotFoundDialogPrefilled() throws Exception {
        startServer("other.org");
        startUp();
        CredentialListTest.store(1, "example.com", "alice", "secret12");
        DashboardActivity dashboard = CredentialListTest.dashboard();
        // The QR text goes straight to the dashboard, without the camera.
        dashboard.handleQrScanResultForLogin(server.qrText());
        NotFoundCredentialsDialog notFound = shownDialog(dashboard, NotFoundCredentialsDialog.class);
        // The not-found dialog is prefilled with the domain from the QR text.
        assertEquals("other.org", notFound.website.getText().toString());
        notFound.username.setText("carol");
        notFound.password.setText("pass9876");
        notFound.sendButton.performClick();
        assertTrue(await(() -> server.received.size() == 1));
        assertEquals("carol|pass9876", server.received.get(0));
        assertTrue(await(() -> "Added and sent successfully !!!".equals(largeToast())));
    }

    @Test
    public void serverErrorsAndBadQrTextEndInADialog() throws Exception {
        startServer("example.com");
        startUp();
        DashboardActivity dashboard = CredentialListTest.dashboard();
        // A token the server does not know yields the server's error text in a dialog.
        dashboard.handleQrScanResultForLogin(server.qrText().replace(server.token, "nosuchtoken"));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("Unknown login token", latestDialogMessage());

        // The dialog record is reset so the next check sees only a new dialog.
        ShadowDialog.reset();
        // For text that is not a login QR code, a dialog is there after idle(0) alone, with no
        // wait.
        dashboard.handleQrScanResultForLogin("hello");
        idle(0);
        assertNotNull(ShadowDialog.getLatestDialog());

        ShadowDialog.reset();
        // With the server stopped the request fails, and the dashboard shows its generic
        // unknown-error string.
        server.stop();
        dashboard.handleQrScanResultForLogin(server.qrText());
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(dashboard.getString(R.string.server_error_unknown), latestDialogMessage());
    }

    @Test
    public void scannerAsksForTheCameraAndWaitsForIt() {
        QRCodeActivity scan = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        // Without camera permission the screen asks for it on start and builds no scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, scan.codeScanner);
        // A denied result leaves the scanner unbuilt.
        scan.onRequestPermissionsResult(9002, new String[] {Manifest.permission.CAMERA},
            new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(null, scan.codeScanner);
        // The grant is made in the shadow first, then the granted result builds the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(9002, new String[] {Manifest.permission.CAMERA},
            new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertNotNull(scan.codeScanner);
    }
}
