/*
 * Handles biometric outcomes for the settings screen's enhance-security action. Success opens
 * EnhanceSecurityActivity. An error either opens PIN verification directly or shows the message in
 * a confirm dialog tied to a PinVerifyRunnable.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.eldelix.R;
import com.eldelix.activities.DashboardActionListener;
import com.eldelix.activities.EnhanceSecurityActivity;
import com.eldelix.activities.RunnableCallback;

import app.auth.BiometricAuthenticator;
import app.auth.ConfirmDialogHelper;

import java.util.Objects;

public final class SettingsDialogCallback implements BiometricAuthenticator.AuthCallback {

    public final SettingsFragment settingsFragment;

    @Override
    public final void onSuccess() {
        // The context is the activity held by the fragment's listener, which must be a
        // DashboardActionListener; requireNonNull makes a missing activity fail before
        // startActivity.
        Context context = ((DashboardActionListener) settingsFragment.listener).activity;
        Objects.requireNonNull(context);
        context.startActivity(new Intent(context, EnhanceSecurityActivity.class));
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onError(String message) {
        // This message equals the title passed to BiometricAuthenticator and leads straight to PIN
        // verification.
        if (message.equals("PIN Authentication")) {
            settingsFragment.openPinVerify();
        } else {
            Fragment fragment = settingsFragment;
            // The dialog gets a RunnableCallback that wraps this runnable, whose run opens the
            // same PIN verification.
            PinVerifyRunnable pinVerify = new PinVerifyRunnable(this);
            Context context = fragment.getContext();
            ConfirmDialogHelper.showConfirmDialog(context, message, fragment.getString(R.string.popup_button_ok),
                    new RunnableCallback(pinVerify, 1));
        }

    }

    public SettingsDialogCallback(SettingsFragment settingsFragment) {
        super();
        this.settingsFragment = settingsFragment;
    }

}
