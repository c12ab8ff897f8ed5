/*
 * Routes callbacks from activity-result launchers, the credential repository, the QR decoder and a
 * confirm dialog to one screen or handler, choosing both the cast of target and the action from
 * the kind code fixed at construction. One class implements all of these callback interfaces, so
 * each creator must pair its kind with the matching target type, or the cast fails with
 * ClassCastException when the callback fires. Entry and decode callbacks reach the UI thread
 * through runnables, while activity results are handled inline.
 */
package com.eldelix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.auth.ConfirmDialogHelper;
import app.auth.PasswordRepository;
import com.google.zxing.Result;
import app.fragments.PasswordListFragment;

import models.Credential;
import com.eldelix.activities.DashboardActivity.QrLoginHandler.DashboardSaveHandler;

/**
 * Callback dispatcher; the target and the action depend on {@code kind}.
 */
public final class ActivityResultDispatcher
        implements ActivityResultCallback,
                   PasswordRepository.EntryCallback,
                   ConfirmDialogHelper.ConfirmCallback {

    /**
     * Pairings made in this code: 5 with SplashActivity for PIN setup and 4 with QRCodeActivity
     * for decoding. The switches below test only 0, 1 and 5, and send every other value to their
     * default branch.
     */
    public final int kind;
    public final Object target;

    public ActivityResultDispatcher(Object target, int kind) {
        this.kind   = kind;
        this.target = target;
    }

    /**
     * Kind 1 expects a DashboardSaveHandler and every other kind a CredentialSaveListener. In both
     * cases a DispatchRunnable, with code 4 or 5, is run on the owning activity's UI thread.
     */
    @Override
    public final void onEntry(Credential entry) {
        switch (kind) {
            case 1: // DashboardSaveHandler
                DashboardSaveHandler saveHandler = (DashboardSaveHandler) target;
                saveHandler.parent.activity.runOnUiThread(new DispatchRunnable(saveHandler, 4));
                break;
            default: // CredentialSaveListener
                CredentialSaveListener saveListener = (CredentialSaveListener) target;
                saveListener.activity.runOnUiThread(new DispatchRunnable(saveListener, 5));
                break;
        }
    }

    /**
     * Ignores kind and always casts target to QRCodeActivity. runOnUiThread runs the
     * ResultRunnable at once when already on the UI thread, and otherwise posts it there.
     */
    public final void onDecoded(Result result) {
        // QRCodeActivity: handle the scan result on the UI thread
        QRCodeActivity activity = (QRCodeActivity) target;
        activity.runOnUiThread(new ResultRunnable(activity, result, 1));
    }

    /**
     * Kind 5 handles SplashActivity's PIN setup, kind 0 AuthenticationActivity's PIN check, and
     * every other kind PasswordListFragment's PIN check.
     */
    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 5: {
                // SplashActivity — PIN setup result
                SplashActivity splashActivity = (SplashActivity)target;
                ActivityResult setupResult = (ActivityResult)result;
                if (setupResult.getResultCode() == Activity.RESULT_OK) {
                    // Records that PIN login is on before chaining to biometric confirmation;
                    // VerifyBiometricsActivity reads this same key. apply() writes to disk in the
                    // background, but the in-memory value is visible at once.
                    SharedPreferences.Editor editor = splashActivity.preferences.prefs.edit();
                    editor.putBoolean("PREFS_USE_PIN_AUTH", true);
                    editor.apply();
                    Intent bioIntent = new Intent(splashActivity, BioAuthConfirmActivity.class);
                    splashActivity.bioConfirmLauncher.launch(bioIntent);
                } else {
                    // Any result other than RESULT_OK, including the user backing out, closes the
                    // whole task instead of continuing startup.
                    splashActivity.finishAndRemoveTask();
                }
                break;
            }
            case 0: {
                // AuthenticationActivity
                AuthenticationActivity authActivity = (AuthenticationActivity)target;
                ActivityResult activityResult = (ActivityResult)result;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    // An OK result with no data intent reports nothing, so resultCallback is not
                    // invoked at all.
                    if (intent != null) {
                        // A result without this extra reads as false, which counts as failed
                        // verification.
                        boolean isVerifyOK = intent.getBooleanExtra(
                                "Key_isVerifyOK", false);
                        if (authActivity.resultCallback != null)
                            authActivity.resultCallback.onResult(isVerifyOK);
                    }
                } else if (authActivity.resultCallback != null) {
                    // Any other result (the PIN screen closed) is a failed authentication.
                    authActivity.resultCallback.onResult(false);
                }
                break;
            }
            // Reached by any kind except 5 and 0, so a wrongly paired kind ends up casting its
            // target to PasswordListFragment.
            default: {
                // PasswordListFragment
                PasswordListFragment fragment = (PasswordListFragment) target;
                ActivityResult activityResult = (ActivityResult) result;
                // Only RESULT_OK with data reaches authCallback; any other result reports nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        boolean isVerifyOK = intent.getBooleanExtra(
                                "Key_isVerifyOK", false);
                        if (fragment.authCallback != null)
                            fragment.authCallback.onResult(isVerifyOK);
                    }
                }
                break;
            }
        }
    }

    /** PinCodeInputActivity confirm callback */
    @Override
    public final void onConfirm() {
        ((PinCodeInputActivity) target).isConfirming = false;
    }
}
