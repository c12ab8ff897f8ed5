/*
 * Add-credentials action callback that stores only the dashboard activity passed at construction
 * and has no methods of its own.
 */
package com.eldelix.activities;

import app.credentials.dialogs.AddCredentialsDialog;

public final class DashboardMenuListener implements AddCredentialsDialog.ActionCallback {

    public final DashboardActivity activity;

    public DashboardMenuListener(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }
}
