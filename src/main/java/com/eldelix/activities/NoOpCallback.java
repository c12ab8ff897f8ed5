package com.eldelix.activities;

import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

import app.auth.ConfirmDialogHelper;

/**
 * Callbacks for {@link DashboardActivity} that take no action: one for an
 * activity result, one for a confirm dialog.
 */
public final class NoOpCallback implements ActivityResultCallback, ConfirmDialogHelper.ConfirmCallback {

    /**
     * The class holds no state, so each shared instance can serve any number of callers.
     */
    public static final NoOpCallback RESULT_INSTANCE = new NoOpCallback();
    public static final NoOpCallback CONFIRM_INSTANCE = new NoOpCallback();
    public NoOpCallback() {
    }

    @Override
    public void onActivityResult(Object o) {
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) o;
        // The result is only checked for null, and a null result throws NullPointerException.
        Objects.requireNonNull(result);
    }

    @Override
    public void onConfirm() {
    }
}
