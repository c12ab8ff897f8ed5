/*
 * Reacts to switches on the security screen: mode 0 controls biometric login and any other mode
 * stores the show-password authentication flag. Turning biometrics on does not write the
 * preference directly. Instead it starts a biometric prompt and hands it two actions, one that
 * enables the preference and one that unchecks the switch.
 */
package com.eldelix.activities;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.auth.BiometricAuthenticator;
import app.auth.MpmPreferences;
import app.auth.RunnableAuthCallback;

import java.util.Objects;

public final class EnhanceSecurityToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final EnhanceSecurityActivity activity;

    public EnhanceSecurityToggleListener(EnhanceSecurityActivity enhanceSecurityActivity, int mode) {
        this.mode = mode;
        this.activity = enhanceSecurityActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (mode) {
            case 0:
                EnhanceSecurityActivity enhanceSecurityActivity = activity;
                if (isChecked) {
                    BiometricAuthenticator biometricAuthenticator = enhanceSecurityActivity.authHelper;

                    // SplashRunnable task 0 sets the biometric preference to true;
                    // DispatchRunnable task 6 unchecks bioAuthToggle.
                    SplashRunnable splashRunnable = new SplashRunnable(enhanceSecurityActivity, 0);

                    DispatchRunnable dispatchRunnable = new DispatchRunnable(enhanceSecurityActivity, 6);
                    Objects.requireNonNull(biometricAuthenticator);
                    biometricAuthenticator.listener = new RunnableAuthCallback(splashRunnable, dispatchRunnable);
                    biometricAuthenticator.authenticate();
                    return;
                }
                // Turning biometrics off needs no prompt and takes effect at once.
                enhanceSecurityActivity.prefs.setUseBioAuth(false);
                return;

            default:
                MpmPreferences mpmPreferences = activity.prefs;

                SharedPreferences.Editor editor = mpmPreferences.prefs.edit();

                // Stored with apply, so the new value is visible in memory right away while the
                // disk write happens in the background.
                editor.putBoolean("PREFS_IS_AUTH_BEFORE_SHOW_PASSWORD", isChecked);
                editor.apply();
        }
    }
}
