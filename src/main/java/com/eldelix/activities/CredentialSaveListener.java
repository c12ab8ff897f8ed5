/*
 * Receives the add-credentials dialog's save event and stores the entry through the password
 * repository, passing a dispatcher tagged 2 as the completion callback. It then closes the dialog.
 */
package com.eldelix.activities;

import app.auth.PasswordRepository;
import app.credentials.dialogs.AddCredentialsDialog;

public final class CredentialSaveListener implements AddCredentialsDialog.SaveListener {

    public final DashboardActivity activity;
    public final AddCredentialsDialog dialog;

    public CredentialSaveListener(DashboardActivity dashboardActivity, AddCredentialsDialog addCredentialsDialog) {
        this.activity = dashboardActivity;
        this.dialog = addCredentialsDialog;
    }

    @Override // app.credentials.dialogs.AddCredentialsDialog.SaveListener
    public final void onSave(String website, String username, String password) {
        PasswordRepository.getInstance().addEntry(website, username, password, new ActivityResultDispatcher(this, 2));
        // The dialog is dismissed as soon as addEntry returns, without waiting for its callback.
        dialog.dismiss();
    }
}
