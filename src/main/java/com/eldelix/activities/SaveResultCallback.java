/*
 * Takes the three fields from the add-credentials dialog, hands them to the repository and closes
 * the dialog once the repository reports back. A fresh instance is passed as the repository
 * callback. onEntry closes the dialog with the "saved" toast through ResultRunnable kind 0. onDone
 * closes it with the "updated" toast through DialogDoneRunnable kind 1. Both post to the UI
 * thread.
 */
package com.eldelix.activities;

import android.app.Activity;

import app.auth.PasswordRepository;
import app.credentials.dialogs.AddCredentialsDialog;

import models.Credential;

import java.util.Objects;

/**
 * Save listener for {@link AddCredentialsDialog}: adds the entry through the
 * repository and closes the dialog once it is saved or updated.
 */
public final class SaveResultCallback implements AddCredentialsDialog.SaveListener, PasswordRepository.EntryCallback, PasswordRepository.DoneCallback {

    public final DashboardActivity activity;
    public final AddCredentialsDialog dialog;

    public SaveResultCallback(DashboardActivity activity, AddCredentialsDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onSave(String website, String username, String password) {
        DashboardActivity a = this.activity;
        AddCredentialsDialog d = this.dialog;
        Objects.requireNonNull(a);
        // The new instance carries the same activity and dialog, so either repository callback can
        // close this dialog.
        PasswordRepository.getInstance().addEntry(website, username, password, new SaveResultCallback(a, d));
    }

    @Override
    public final void onDone() {
        Activity activity = this.activity;

        AddCredentialsDialog dialog = this.dialog;
        Objects.requireNonNull(activity);
        // Posted to the UI thread because the repository may call onDone from a Realm transaction.
        activity.runOnUiThread(new DialogDoneRunnable(activity, dialog, 1));
    }

    @Override
    public final void onEntry(Credential credential) {
        DashboardActivity a = this.activity;
        AddCredentialsDialog d = this.dialog;
        Objects.requireNonNull(a);
        a.runOnUiThread(new ResultRunnable(a, d, 0));
    }
}
