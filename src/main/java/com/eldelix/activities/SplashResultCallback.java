/*
 * Receives activity results at splash, with kind picking the meaning. Kind 0 handles the biometric
 * opt-in confirmation: OK starts a biometric prompt whose outcome SplashAuthCallback handles, and
 * anything else goes straight to the dashboard. Any other kind handles PIN verification and
 * continues only when the returned data confirms it.
 */
package com.eldelix.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import app.auth.BiometricAuthenticator;

import java.util.Objects;

/**
 * Activity result callback for {@link SplashActivity}. Kind 0 prompts for
 * biometrics when the confirmation returned OK; any other kind continues
 * after a successful PIN verification.
 */
public final class SplashResultCallback implements ActivityResultCallback {

    public final SplashActivity activity;
    public final int kind;

    public SplashResultCallback(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object o) {
        switch (kind) {
            case 0: {  // biometric confirmation result
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) o;
                Objects.requireNonNull(activity);
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // "Cancel" is the label that SplashAuthCallback.onError checks to continue
                    // without biometrics.
                    BiometricAuthenticator biometricAuthenticator = new BiometricAuthenticator(activity, "Cancel");
                    // The listener is set before authenticate, so no prompt outcome can arrive
                    // unhandled.
                    biometricAuthenticator.listener = new SplashAuthCallback(activity);
                    biometricAuthenticator.authenticate();
                }
                else {
                    activity.navigateToDashboard();
                }
                break;
            }
            default: {  // PIN verification result
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) o;
                Objects.requireNonNull(activity);
                // The code moves on only when all three hold: the result is OK, data is present,
                // and Key_isVerifyOK is true. In any other case, the splash screen stays as it is.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        if (data.getBooleanExtra("Key_isVerifyOK", false)) {
                            activity.navigateToDashboard();
                        }
                    }
                }
                break;
            }
        }
    }
}
