/*
 * Reacts to the outcome of a biometric prompt on the activation screen. Failure and error only
 * show a short toast, with the error text appended. Success shows a toast and then opens the
 * dashboard.
 */
package com.eldelix.activities;

import android.content.Intent;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import java.util.Objects;

/**
 * Biometric prompt callback for {@link BiometricsActivationActivity}; shows
 * the outcome and opens the dashboard on success.
 */
public final class BiometricActivationCallback extends BiometricPrompt.AuthenticationCallback {

    public final BiometricsActivationActivity activity;

    public BiometricActivationCallback(BiometricsActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthenticationFailed() {
        Toast.makeText(activity.getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        // errString is the text the biometric prompt supplied for the error code.
        Toast.makeText(activity.getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Toast.makeText(activity.getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();
        Objects.requireNonNull(activity);
        // The activation activity is not finished here, so it stays on the back stack under the
        // dashboard.
        Intent intent = new Intent(activity, DashboardActivity.class);
        activity.startActivity(intent);
    }
}
