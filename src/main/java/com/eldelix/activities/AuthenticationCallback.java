/*
 * Bridges biometric prompt outcomes to AuthenticationActivity. Success reports true to its result
 * callback, a single failed attempt is ignored, and errors either report false, fall back to PIN
 * entry, or show a one-button dialog.
 */
package com.eldelix.activities;

import android.content.Context;

import app.auth.BiometricAuthenticator;
import app.auth.ConfirmDialogHelper;

import com.eldelix.R;

public final class AuthenticationCallback implements BiometricAuthenticator.AuthCallback {

    public final AuthenticationActivity activity;

    public AuthenticationCallback(AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        AuthenticationActivity.ResultCallback cb = activity.resultCallback;
        if (cb != null) cb.onResult(true);
    }

    @Override
    public final void onFailure() {
        // no-op
    }

    @Override
    public final void onError(String errorMsg) {
        // Matches the error text "PIN Authentication" exactly, so errorMsg must not be null. In
        // BIO mode it counts as a failed verification; in any other mode the PIN screen opens
        // instead.
        if (errorMsg.equals("PIN Authentication")) {
            if (activity.authMethod == AuthenticationActivity.AuthMethod.BIO) {
                AuthenticationActivity.ResultCallback cb = activity.resultCallback;
                if (cb != null) cb.onResult(false);
            } else {
                activity.launchPinVerify();
            }
        } else {
            Context context = activity;
            // The dialog's OK button, through RunnableCallback kind 0, runs a DispatchRunnable
            // with code 2 on this callback.
            Runnable r = new DispatchRunnable(this, 2);
            ConfirmDialogHelper.showConfirmDialog(
                    context, errorMsg,
                    context.getString(R.string.popup_button_ok),
                    new RunnableCallback(r, 0));
        }
    }
}
