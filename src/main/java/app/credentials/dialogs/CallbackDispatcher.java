/*
 * Routes three callback interfaces through one object that holds an untyped target and an integer
 * kind, so one class can act as a confirm-dialog callback, an HTTP callback and an activity-result
 * callback. A confirmation runs the target as a Runnable. An HTTP result logs the server message
 * and tells the target to show a send result. Activity results are split by kind: 0 for the
 * found-credentials dialog and any other value for the settings screen. Each path casts the target
 * to the type it expects, so whoever constructs the dispatcher must pair target and kind with the
 * callback it is registered as.
 */
package app.credentials.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.auth.ConfirmDialogHelper;
import app.auth.HttpHelper;
import app.auth.QrLoginManager;
import app.fragments.SettingsFragment;

import com.eldelix.activities.RecordDeleteCallback;
import com.eldelix.activities.DashboardActionListener;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.EnhanceSecurityActivity;
import com.eldelix.activities.SendRequest;

import timber.log.Timber;

import java.util.Objects;

import models.Credential;

public final class CallbackDispatcher implements ConfirmDialogHelper.ConfirmCallback, HttpHelper.HttpCallback, ActivityResultCallback {
    /**
     * Used only by onActivityResult. 0 means the target is a FoundCredentialsDialog and any other
     * value means a SettingsFragment.
     */
    public final int kind;
    /**
     * Cast differently in each callback: Runnable in onConfirm, QrLoginView and then
     * RecordDeleteCallback in onResult, dialog or fragment in onActivityResult. A mismatched type
     * fails with ClassCastException when the callback fires, not when the dispatcher is built.
     */
    public final Object target;

    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // app.auth.ConfirmDialogHelper.ConfirmCallback
    public final void onConfirm() {
        Runnable runnable = (Runnable) this.target;
        // A null target makes the confirmation a no-op instead of an error.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override // app.auth.HttpHelper.HttpCallback
    public final void onResult(HttpHelper.HttpResult httpResult) {
        QrLoginManager.QrLoginView qrLoginView = (QrLoginManager.QrLoginView) this.target;
        // The message is logged before the null check, so it is logged even when no view is
        // attached. The show call below always passes true, whatever the message says.
        Timber.d("sendCredentialInfo() - RSP from Server - " + httpResult.message);
        if (qrLoginView != null) {
            ((RecordDeleteCallback) qrLoginView).showSendResult(true);
        }
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0:
                // result of the authentication required before sending credentials
                FoundCredentialsDialog foundCredentialsDialog = (FoundCredentialsDialog) this.target;
                ActivityResult activityResult = (ActivityResult) obj;
                // Fails at once with NullPointerException when the target is missing, instead of
                // deeper in the send path.
                Objects.requireNonNull(foundCredentialsDialog);
                // Any other result code, for example after the authentication screen is closed,
                // leaves the dialog open and sends nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    FoundCredentialsDialog.SendListener sendListener = foundCredentialsDialog.listener;
                    if (sendListener != null) {
                        Credential credential = foundCredentialsDialog.credentials;
                        SendRequest sendRequest = (SendRequest) sendListener;
                        // This is the same send that FoundCredentialsDialog.onClick makes
                        // directly, reached here only after authentication returned OK. The
                        // listener must be a SendRequest carrying handler, site info, public key
                        // and mpmType.
                        DashboardActivity.sendEncryptedCredentials(sendRequest.handler.activity, sendRequest.siteInfo, credential, sendRequest.publicKey, sendRequest.mpmType, "Sent successfully !!!");
                        foundCredentialsDialog.dismiss();
                        break;
                    } else {
                        // Without a listener, nothing is sent and the dialog stays open. In this
                        // branch, return and break end the callback the same way.
                        return;
                    }
                }
                break;
            default:
                // result of the verification started from the settings screen
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                ActivityResult settingsResult = (ActivityResult) obj;
                Objects.requireNonNull(settingsFragment);
                if (settingsResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = settingsResult.getData();
                    // Both RESULT_OK and a true "Key_isVerifyOK" extra are required. An OK result
                    // with no data, or with the flag absent, starts nothing.
                    if (intent != null && intent.getBooleanExtra("Key_isVerifyOK", false)) {
                        // The fragment's listener must be a DashboardActionListener, and its
                        // activity field supplies the context used to start
                        // EnhanceSecurityActivity.
                        Context context = ((DashboardActionListener) settingsFragment.listener).activity;
                        Objects.requireNonNull(context);
                        context.startActivity(new Intent(context, EnhanceSecurityActivity.class));
                    }
                }
                break;
        }
    }
}
