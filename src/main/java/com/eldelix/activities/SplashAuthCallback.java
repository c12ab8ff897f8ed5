/*
 * Handles the biometric prompt started from the splash screen after the user agrees to use
 * biometrics. Success turns on the biometric preference before moving on. An error whose text is
 * "Cancel" moves on without it. Any other error shows a confirm dialog that runs SplashRunnable
 * kind 2.
 */
package com.eldelix.activities;

import android.content.Context;

import app.auth.BiometricAuthenticator;
import app.auth.ConfirmDialogHelper;

import com.eldelix.R;

/**
 * Biometric prompt callback for {@link SplashActivity}: enables biometrics and
 * continues on success, continues on cancel, otherwise shows the error.
 */
public final class SplashAuthCallback implements BiometricAuthenticator.AuthCallback {

    public final SplashActivity activity;

    public SplashAuthCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onSuccess() {
        // The preference is saved before navigation.
        activity.preferences.setUseBioAuth(true);
        activity.navigateToDashboard();
    }

    @Override
    public final void onError(String error) {
        // "Cancel" matches the label that SplashResultCallback passes to BiometricAuthenticator,
        // so pressing that button lands here.
        if (error.equals("Cancel")) {
            activity.navigateToDashboard();
        }
        else {
            Context context = activity;
            SplashRunnable splashRunnable = new SplashRunnable(this, 2);

            ConfirmDialogHelper.showConfirmDialog(context, error, context.getString(R.string.popup_button_ok), new AuthenticationResultCallback(splashRunnable));

        }
    }
}
