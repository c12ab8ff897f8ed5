/*
 * Startup screen that builds the shared Volley request queue, with TLS trust limited to a bundled
 * CA certificate. When the application is already initialized it goes straight to the dashboard;
 * otherwise it waits one second and hands over to a SplashRunnable. Three activity-result
 * launchers cover PIN setup, PIN verification and biometric confirmation; the PIN setup result
 * goes to ActivityResultDispatcher kind 5. navigateToDashboard marks the application initialized
 * and forwards a deep-link parameter.
 */
package com.eldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.auth.HttpHelper;
import app.auth.MpmPreferences;
import app.auth.QrLoginManager;

import com.eldelix.MPMApp;
import com.eldelix.R;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SplashActivity extends AppCompatActivity {

    /**
     * Assigned in the constructor because registerForActivityResult must be called before the
     * activity reaches the started state.
     */
    public final ActivityResultLauncher<Intent> bioConfirmLauncher, pinSetupLauncher, pinVerifyLauncher;
    public MpmPreferences preferences;

    public SplashActivity() {
        bioConfirmLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SplashResultCallback(this, 0));
        pinSetupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 5));
        pinVerifyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SplashResultCallback(this, 1));
    }

    /**
     * Opens the PIN screen without a close button, so the user cannot back out of verification.
     */
    public static void startPinVerify(SplashActivity activity) {
        Intent intent = new Intent(activity, PinCodeVerifyActivity.class);
        intent.putExtra("Key_isShowCloseButton", false);
        activity.pinVerifyLauncher.launch(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        preferences = MpmPreferences.getInstance(this);
        // The QrLoginManager singleton keeps this activity as its context.
        QrLoginManager.INSTANCE.context = this;

        Context context = this.getApplicationContext();
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // The raw resource is read as one X.509 certificate, and the stream is closed even if
            // parsing fails.
            InputStream certInputStream = context.getResources().openRawResource(R.raw.godaddy);
            Certificate ca = null;
            try {
                ca = certificateFactory.generateCertificate(certInputStream);
            } finally {
                certInputStream.close();
            }

            // keyStore is a KeyStore
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so the trust manager built from it
            // accepts only chains anchored in the one bundled certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            // Any exception above skips this assignment; the error is only logged and startup
            // continues.
            HttpHelper.requestQueue = Volley.newRequestQueue(context, new HurlStack(null, sslContext.getSocketFactory()));
        } catch (CertificateException e) {
            Timber.e("CertificateException during init Volley queue - %s", e.getLocalizedMessage());
        } catch (IOException e) {
            Timber.e("IOException during init Volley queue - %s", e.getLocalizedMessage());
        } catch (KeyStoreException e) {
            Timber.e("KeyStoreException during init Volley queue - %s", e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            Timber.e("NoSuchAlgorithmException during init Volley queue - %s", e.getLocalizedMessage());
        } catch (KeyManagementException e) {
            Timber.e("KeyManagementException during init Volley queue - %s", e.getLocalizedMessage());
        }

        MPMApp app = null;
        if (getApplication() instanceof MPMApp) {
            app = (MPMApp) getApplication();
        }
        // app.initialized is set only by navigateToDashboard, so a later launch on the same
        // application object skips the delay.
        if (app != null && app.initialized) {
            navigateToDashboard();
            return;
        }

        // Otherwise SplashRunnable with code 1 runs on the main thread after 1000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new SplashRunnable(this, 1), 1000);
    }

    public final void navigateToDashboard() {
        MPMApp app = getApplication() instanceof MPMApp ? (MPMApp) getApplication() : null;
        // Throws NullPointerException if the Application is not an MPMApp.
        Objects.requireNonNull(app);
        app.initialized = true;

        Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);

        // The parameter is forwarded only when the scheme is exactly mpm2023 and the u query
        // parameter is non-empty; for example, a u value of abc reaches the dashboard as
        // DeepLinkQrData "abc".
        if (getIntent().getData() != null) {
            String scheme = getIntent().getData().getScheme();
            String param = getIntent().getData().getQueryParameter("u");

            Timber.d("scheme:%s", scheme);
            Timber.d("param:%s", param);
            // scheme:mpm2023

            if (!TextUtils.isEmpty(scheme)
                && scheme.equals("mpm2023")
                && !TextUtils.isEmpty(param)) {

                intent.putExtra("DeepLinkQrData", param);
            }
        }

        startActivity(intent);
        // Finishing here keeps the splash screen off the back stack.
        finish();
    }

    @Override
    public final void onBackPressed(){
        // Back closes the whole task, not just this activity.
        this.finishAndRemoveTask();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
    
}
