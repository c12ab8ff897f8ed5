/*
 * Runs one of five actions chosen by taskId on the object it was built with, each case casting
 * target to the type it expects. Its main task, case 1, picks the splash screen's first step:
 * biometric or PIN verification for a user who already has a PIN, and PIN registration otherwise.
 */
package com.eldelix.activities;

import android.content.Intent;

import app.auth.BiometricAuthenticator;
import app.fragments.PasswordListFragment;
import app.fragments.PinDialogCallback;

public final class SplashRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public SplashRunnable(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                EnhanceSecurityActivity enhanceSecurityActivity = (EnhanceSecurityActivity) this.target;
                enhanceSecurityActivity.prefs.setUseBioAuth(true);

                return;
            }

            case 1: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                // Both keys default to false when absent. Example: a fresh install with neither
                // key fails the second test and goes to registration, while a stored PIN flag with
                // first-execution false goes to verification.
                if (!splashActivity.preferences.prefs.getBoolean("PREFS_IS_FIRST_EXECUTION", false) && splashActivity.preferences.prefs.getBoolean("PREFS_USE_PIN_AUTH", false)) {
                    if (splashActivity.preferences.isUseBioAuth()) {
                        BiometricAuthenticator biometricAuthenticator = new BiometricAuthenticator(splashActivity, "PIN Authentication");

                        biometricAuthenticator.listener = new SplashPinAuthCallback(splashActivity);
                        biometricAuthenticator.authenticate();
                        return;
                    }
                    Intent intent = new Intent(splashActivity, PinCodeVerifyActivity.class);

                    // Launched with Key_isShowCloseButton false; the result returns through
                    // pinVerifyLauncher.
                    intent.putExtra("Key_isShowCloseButton", false);

                    splashActivity.pinVerifyLauncher.launch(intent);
                    return;
                }
                Intent intent2 = new Intent(splashActivity, PinCodeInputActivity.class);
                intent2.putExtra("Key_ViewMode", PinCodeInputActivity.ViewMode.Registration);

                // Registration results return through pinSetupLauncher, separate from the verify
                // launcher.
                splashActivity.pinSetupLauncher.launch(intent2);
                return;
            }

            case 2: {
                SplashActivity splashActivity = ((SplashAuthCallback) this.target).activity;
                splashActivity.navigateToDashboard();
                return;
            }

            case 3: {
                PinDialogCallback pinDialogCallback = (PinDialogCallback) target;
                PasswordListFragment passwordListFragment = pinDialogCallback.listFragment;
                passwordListFragment.openPinVerify();
                return;
            }

            // Any taskId from 4 up lands here and needs an AlertDialog target.
            default: {
                ((androidx.appcompat.app.AlertDialog) this.target).dismiss();
                return;
            }
        }
    }
}
