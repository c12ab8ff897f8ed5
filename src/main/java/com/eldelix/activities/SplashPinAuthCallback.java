/*
 * Handles the biometric prompt at splash. Success opens the dashboard. An error whose text is "PIN
 * Authentication" starts PIN verification. Any other error shows a confirm dialog that runs
 * DispatchRunnable kind 9.
 */
package com.eldelix.activities;

import android.content.Context;

import app.auth.BiometricAuthenticator;
import app.auth.ConfirmDialogHelper;

import com.eldelix.R;

/**
 * Biometric prompt callback for {@link SplashActivity}; the
 * "PIN Authentication" choice falls back to PIN verification.
 */
public final class SplashPinAuthCallback implements BiometricAuthenticator.AuthCallback {

    public final SplashActivity activity;

    public SplashPinAuthCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onSuccess() {
        activity.navigateToDashboard();
    }

    @Override
    public final void onError(String error) {
        // The exact string "PIN Authentication" picks the PIN fallback. Any other error text leads
        // to the dialog.
        if (error.equals("PIN Authentication")) {
            SplashActivity.startPinVerify(activity);
        }
        else {
            Context context = activity;
            DispatchRunnable dispatchRunnable = new DispatchRunnable(this, 9);

            ConfirmDialogHelper.showConfirmDialog(context, error, context.getString(R.string.popup_button_ok), new AuthenticationResultCallback(dispatchRunnable));

        }
    }
}
