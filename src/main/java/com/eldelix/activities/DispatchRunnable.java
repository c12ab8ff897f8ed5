/*
 * Performs one UI step, picked by taskId, on the object it was built with, so a single Runnable
 * type can serve callbacks across the dashboard, authentication, PIN and security screens. Each
 * case casts target to the type it expects, so taskId and target must be created together; a
 * mismatch throws ClassCastException when run. The cases launch authentication, choose between PIN
 * and biometric checks, finish two-step PIN registration and check an entered PIN against a
 * five-try limit. Others switch the dashboard back to the list tab with a toast.
 */
package com.eldelix.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.auth.BiometricAuthenticator;
import app.auth.ConfirmDialogHelper;
import com.eldelix.R;

import java.util.Objects;

public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 8 have their own case in run; any other value falls to the default.
     */
    public final int taskId;
    public final Object target;

    public DispatchRunnable(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                DashboardActivity.AuthRequestHandler authRequestHandler = (DashboardActivity.AuthRequestHandler) target;
                DashboardActivity dashboardActivity = authRequestHandler.activity;

                Objects.requireNonNull(dashboardActivity);
                // Opens authentication as an opaque screen the user cannot close, accepting either
                // method; the result comes back through the dashboard's contractLauncher.
                Intent intent = new Intent(dashboardActivity, AuthenticationActivity.class);

                intent.putExtra("transparent_bg", false);
                intent.putExtra("allow_user_close", false);
                intent.putExtra("auth_method", AuthenticationActivity.AuthMethod.BOTH);

                dashboardActivity.contractLauncher.launch(intent);
                return;
            }

            case 1: {
                AuthenticationActivity authenticationActivity = (AuthenticationActivity) target;
                Objects.requireNonNull(authenticationActivity);

                // Set before either check starts, so it is in place whichever path below is taken.
                authenticationActivity.resultCallback = new AuthenticationResultCallback(authenticationActivity);

                // Goes straight to PIN entry when the method is PIN only or biometrics are off in
                // preferences; BOTH with biometrics on falls through to the biometric prompt.
                if (authenticationActivity.authMethod == AuthenticationActivity.AuthMethod.PIN || !authenticationActivity.preferences.isUseBioAuth()) {
                    authenticationActivity.launchPinVerify();
                    return;
                }
                BiometricAuthenticator biometricAuthenticator = new BiometricAuthenticator(authenticationActivity, "PIN Authentication");

                // Case 2 of this class takes an AuthenticationCallback target and opens PIN
                // verification for its activity.
                biometricAuthenticator.listener = new AuthenticationCallback(authenticationActivity);
                biometricAuthenticator.authenticate();
                return;
            }

            case 2: {
                AuthenticationCallback authenticationCallback = (AuthenticationCallback) target;
                AuthenticationActivity authenticationActivity = authenticationCallback.activity;

                authenticationActivity.launchPinVerify();
                return;
            }

            case 3: {
                DashboardActivity dashboardActivity = (DashboardActivity) target;

                dashboardActivity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
                dashboardActivity.showToast("Seed key updated successfully.");
                return;
            }

            case 4: {
                DashboardActivity.QrLoginHandler.DashboardSaveHandler dashboardSaveHandler = (DashboardActivity.QrLoginHandler.DashboardSaveHandler) target;
                DashboardActivity activity = dashboardSaveHandler.parent.activity;

                // Same outcome as case 5 but reached through the QrLoginHandler's save handler;
                // here the toast comes before the tab switch.
                activity.showToast("Credentials saved successfully.");
                dashboardSaveHandler.parent.activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
                return;
            }

            case 5: {
                CredentialSaveListener credentialSaveListener = (CredentialSaveListener) target;
                DashboardActivity activity = credentialSaveListener.activity;

                activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
                activity.showToast("Credentials saved successfully.");
                return;
            }

            case 6: {
                EnhanceSecurityActivity enhanceSecurityActivity = (EnhanceSecurityActivity) target;
                // Turns the biometric switch back off; the security toggle listener hands this
                // task to its biometric prompt.
                enhanceSecurityActivity.bioAuthToggle.setChecked(false);
                return;
            }

            case 7: {
                PinCodeInputActivity pinCodeInputActivity = (PinCodeInputActivity) target;
                int step = pinCodeInputActivity.step;

                // Step 1 has just collected the first PIN: it moves to confirmPin and the input is
                // cleared for the repeat entry in step 2.
                if (step == 1) {
                    pinCodeInputActivity.confirmPin = pinCodeInputActivity.enteredPin;
                    pinCodeInputActivity.enteredPin = "";
                    pinCodeInputActivity.step = 2;
                    pinCodeInputActivity.isConfirming = false;
                } else if (step == 2) {
                    // Example: entering 1234 then 1234 saves 1234 and finishes with RESULT_OK,
                    // while 1234 then 1243 clears both and restarts at step 1.
                    if (pinCodeInputActivity.confirmPin.equals(pinCodeInputActivity.enteredPin)) {
                        PinCodeInputActivity.ViewMode viewMode = pinCodeInputActivity.viewMode;

                        // The toast wording follows the view mode: Registration gets the
                        // registration text and any other mode gets the change text.
                        Toast.makeText(pinCodeInputActivity, viewMode == PinCodeInputActivity.ViewMode.Registration ? "PIN registration is completed." : "PIN change is completed.", Toast.LENGTH_SHORT).show();
                        pinCodeInputActivity.prefs.savePinCode(pinCodeInputActivity.confirmPin);
                        pinCodeInputActivity.setResult(Activity.RESULT_OK);
                        pinCodeInputActivity.finish();
                    } else {
                        pinCodeInputActivity.step = 1;
                        pinCodeInputActivity.confirmPin = "";
                        pinCodeInputActivity.enteredPin = "";
                        ConfirmDialogHelper.showConfirmDialog(pinCodeInputActivity, "PIN is different from previous one.\nRegistration is started from beginning.", pinCodeInputActivity.getString(R.string.popup_button_ok), new ActivityResultDispatcher(pinCodeInputActivity, 3));
                    }
                }
                // These run on every path, including after finish, so the title and dots match the
                // current step and the cleared PIN.
                pinCodeInputActivity.updateTitle();
                pinCodeInputActivity.updatePinCircles();
                return;
            }

            case 8: {
                PinCodeVerifyActivity pinCodeVerifyActivity = (PinCodeVerifyActivity) target;

                // A matching PIN finishes with RESULT_OK and Key_isVerifyOK set to true.
                if (pinCodeVerifyActivity.preferences.isPinCode(pinCodeVerifyActivity.pinCode)) {
                    Intent intent = new Intent();

                    intent.putExtra("Key_isVerifyOK", true);
                    pinCodeVerifyActivity.setResult(Activity.RESULT_OK, intent);
                    pinCodeVerifyActivity.finish();
                } else {
                    pinCodeVerifyActivity.pinCode = "";

                    // Each wrong PIN adds one; on reaching five the PIN buttons are disabled so no
                    // more digits can be entered through them.
                    int failedAttempts = pinCodeVerifyActivity.failedAttempts + 1;
                    pinCodeVerifyActivity.failedAttempts = failedAttempts;

                    if (failedAttempts >= 5) {

                        for (View button : pinCodeVerifyActivity.pinButtons) {
                            button.setEnabled(false);
                        }
                    }

                    pinCodeVerifyActivity.updatePinCircles();

                    // The count shown is 5 minus the failures so far: after the second wrong PIN
                    // it reads 3, after the fifth it reads 0.
                    ConfirmDialogHelper.showConfirmDialog(pinCodeVerifyActivity, "Invalid Pin. Please Try Again\nYou have " + (5 - pinCodeVerifyActivity.failedAttempts) + " retries left", pinCodeVerifyActivity.getString(R.string.popup_button_ok), null);
                }

                // Cleared on both outcomes once the check is done.
                pinCodeVerifyActivity.pinLocked = false;
                return;
            }

            default: {
                // Any taskId not handled above lands here, so the target must be a
                // SplashPinAuthCallback.
                SplashPinAuthCallback splashPinAuthCallback = (SplashPinAuthCallback) target;
                SplashActivity.startPinVerify(splashPinAuthCallback.activity);
                return;
            }
        }
    }
}
