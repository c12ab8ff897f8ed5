/*
 * Plays two unrelated roles depending on what target is. As a ResultCallback it finishes an
 * AuthenticationActivity with RESULT_OK or RESULT_CANCELED. As a ConfirmCallback it runs target as
 * a Runnable.
 */
package com.eldelix.activities;

import android.app.Activity;

import app.auth.ConfirmDialogHelper;

public final class AuthenticationResultCallback implements AuthenticationActivity.ResultCallback, ConfirmDialogHelper.ConfirmCallback {

    public final Object target;

    public AuthenticationResultCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onResult(boolean verifyOK) {
        AuthenticationActivity activity = (AuthenticationActivity) target;
        // The verification outcome becomes the activity result seen by whichever launcher started
        // the activity.
        activity.setResult(verifyOK ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public final void onConfirm() {
        Runnable action = (Runnable) target;
        if (action != null) action.run();
    }
}
