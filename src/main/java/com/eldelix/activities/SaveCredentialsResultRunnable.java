/*
 * Finishes a credential save from the QR login handler on the UI thread. When siteDomain and
 * website share a host, the new credential is sent encrypted with the given public key and the
 * dashboard returns to the list tab. Otherwise an error dialog is shown and the tab stays as it
 * was.
 */
package com.eldelix.activities;

import android.content.Context;

import app.auth.ConfirmDialogHelper;
import app.auth.QrLoginManager;
import models.Credential;
import com.eldelix.R;

import java.util.Objects;

public final class SaveCredentialsResultRunnable implements Runnable {

    public final DashboardActivity.QrLoginHandler.DashboardSaveHandler owner;

    public final String siteDomain;
    public final String website;
    public final QrLoginManager.SiteInfo siteInfo;
    public final Credential credential;

    public final String publicKey;

    public final int mpmType;

    public SaveCredentialsResultRunnable(DashboardActivity.QrLoginHandler.DashboardSaveHandler dashboardSaveHandler, String siteDomain, String website, QrLoginManager.SiteInfo siteInfo, Credential credential, String publicKey, int mpmType) {
        this.owner = dashboardSaveHandler;
        this.siteDomain = siteDomain;
        this.website = website;
        this.siteInfo = siteInfo;
        this.credential = credential;
        this.publicKey = publicKey;
        this.mpmType = mpmType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Objects.requireNonNull(owner);

        // Both hosts must match before anything is sent; on a mismatch nothing is sent and the tab
        // does not change.
        if (QrLoginManager.isSameHost(siteDomain, website)) {

            DashboardActivity.sendEncryptedCredentials(owner.parent.activity, siteInfo, credential, publicKey, mpmType, "Added and sent successfully !!!");
            owner.parent.activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);

            return;
        }

        Context context = owner.parent.activity;
        // The dialog uses the owning dashboard activity as its context and for the OK button
        // label.
        ConfirmDialogHelper.showConfirmDialog(context, "Added website adress is not same with the login address", context.getString(R.string.popup_button_ok), NoOpCallback.CONFIRM_INSTANCE);
    }
}
