/*
 * Closes a credential dialog and returns the dashboard to the list tab with a toast, picked by
 * kind. Kind 0 handles the seed key dialog, kind 1 the add or update dialog, and any other kind
 * the delete dialog. Callers in this package post it through runOnUiThread, because it touches
 * views.
 */
package com.eldelix.activities;

import app.credentials.dialogs.AddCredentialsDialog;
import app.credentials.dialogs.DeleteCredentialsDialog;
import app.credentials.dialogs.OtpSeedKeyDialog;

import com.eldelix.R;

import java.util.Objects;

/**
 * Dismisses a finished credential dialog and returns the dashboard to the
 * list with a confirmation message; {@code kind} selects the dialog.
 */
public final class DialogDoneRunnable implements Runnable {

    public final Object host;
    /**
     * Held as the common DialogFragment type and cast to the concrete dialog class that each kind
     * expects.
     */
    public final androidx.fragment.app.DialogFragment dialog;
    public final int kind;

    public DialogDoneRunnable(Object host, androidx.fragment.app.DialogFragment dialog, int kind) {
        this.kind = kind;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DashboardActivity activity = (DashboardActivity) host;
                OtpSeedKeyDialog dialog = (OtpSeedKeyDialog) this.dialog;
                Objects.requireNonNull(activity);
                // The dialog is dismissed before the tab changes, so the list shows without the
                // dialog on top. The toast follows the tab change.
                dialog.dismiss();
                activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
                activity.showToast("Seed key added successfully.");
                break;
            }
            case 1: {
                DashboardActivity activity = (DashboardActivity) host;
                AddCredentialsDialog dialog = (AddCredentialsDialog) this.dialog;
                Objects.requireNonNull(activity);
                dialog.dismiss();
                activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
                activity.showToast("Credentials updated successfully.");
                break;
            }
            default: {
                // For the delete dialog, the host is a DashboardCallback, not the activity itself.
                // The activity is reached through its activity field.
                DashboardCallback callback = (DashboardCallback) host;
                DeleteCredentialsDialog dialog = (DeleteCredentialsDialog) this.dialog;
                Objects.requireNonNull(callback);
                dialog.dismiss();
                callback.activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
                callback.activity.showToast("Credentials deleted successfully.");
                break;
            }
        }
    }
}
