package com.eldelix.activities;

import app.auth.PasswordRepository;
import app.credentials.dialogs.AddCredentialsDialog;

public final class CredentialSaveListener implements AddCredentialsDialog.SaveListener {

    public final DashboardActivity activity;
    public final AddCredentialsDialog authHelper;

    public CredentialSaveListener(DashboardActivity dashboardActivity, AddCredentialsDialog addCredentialsDialog) {
        this.activity = dashboardActivity;
        this.authHelper = addCredentialsDialog;
    }

    @Override // app.credentials.dialogs.AddCredentialsDialog.SaveListener
    public final void onSave(String str, String str2, String str3) {
        PasswordRepository.getInstance().addEntry(str, str2, str3, new ActivityResultDispatcher(this, 2));
        authHelper.dismiss();
    }
}
