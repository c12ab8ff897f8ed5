/*
 * Gate screen with one button. If PIN login is enabled and a PIN is stored, it forwards to
 * PinCodeVerifyActivity; otherwise it runs a biometric prompt and opens the dashboard on success.
 * Both settings are read once in onCreate, and PREFS_USE_PIN_AUTH is the flag
 * ActivityResultDispatcher sets after PIN setup.
 */
package com.eldelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import app.auth.BiometricAuthenticator;
import app.auth.MpmPreferences;
import androidx.appcompat.app.AppCompatActivity;

import com.eldelix.R;

public class VerifyBiometricsActivity extends AppCompatActivity implements View.OnClickListener {

    public boolean usePinAuth;
    public String pinCodeData;
    public Button authenticateButton;
    public MpmPreferences preferences;

    @Override
    public void onClick(View v) {
        if (v == authenticateButton) {
            // Needs both conditions: the flag set with an empty stored PIN falls back to
            // biometrics.
            if (usePinAuth && !TextUtils.isEmpty(pinCodeData)) {
                Intent intent = new Intent(this, PinCodeVerifyActivity.class);
                // Started with startActivity rather than a launcher, so no result comes back here,
                // and this screen finishes at once.
                startActivity(intent);
                finish();
            } else {
                BiometricAuthenticator authenticator = new BiometricAuthenticator(this, "");
                authenticator.listener = new BiometricAuthenticator.AuthCallback() {
                    @Override
                    public void onSuccess() {
                        Intent i = new Intent(VerifyBiometricsActivity.this, DashboardActivity.class);
                        startActivity(i);
                        finish();
                    }

                    // Unlike AuthenticationCallback, which ignores failures, any error or failed
                    // attempt here finishes the screen without opening the dashboard.
                    @Override
                    public void onError(String error) {
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        finish();
                    }
                };
                authenticator.authenticate();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.verify_biometrics);

        preferences = MpmPreferences.getInstance(this);

        usePinAuth = preferences.prefs.getBoolean("PREFS_USE_PIN_AUTH", false);
        // An empty default means "no PIN stored", which the TextUtils.isEmpty check in onClick
        // relies on.
        pinCodeData = preferences.prefs.getString("PREFS_PIN_CODE_DATA", "");

        authenticateButton = findViewById(R.id.authenticateButton);
        authenticateButton.setOnClickListener(this);
    }
}
