/*
 * Repository entry-data implementation that holds the dashboard activity and the
 * delete-credentials dialog passed at construction. Both are final and it declares no methods
 * here.
 */
package com.eldelix.activities;

import app.auth.PasswordRepository;
import app.credentials.dialogs.DeleteCredentialsDialog;

public final class DashboardCallback implements PasswordRepository.EntryData {

    public final DashboardActivity activity;
    public final DeleteCredentialsDialog dialog;

    public DashboardCallback(DashboardActivity dashboardActivity, DeleteCredentialsDialog deleteCredentialsDialog) {
        this.activity = dashboardActivity;
        this.dialog = deleteCredentialsDialog;
    }
}
