/*
 * Receives the credential that the password repository returns for a save started from the QR
 * login handler and moves the follow-up work onto the dashboard's UI thread. It carries the site
 * domain, website, site info, public key and mpmType captured when the save began, so the UI step
 * can compare hosts and send the result.
 */
package com.eldelix.activities;

import app.auth.PasswordRepository;
import app.auth.QrLoginManager;
import models.Credential;

public final class SaveCredentialsCallback implements PasswordRepository.EntryCallback {

    public final DashboardActivity.QrLoginHandler.DashboardSaveHandler owner;

    public final String siteDomain;
    public final String website;
    public final QrLoginManager.SiteInfo siteInfo;

    public final String publicKey;

    public final int mpmType;

    public SaveCredentialsCallback(DashboardActivity.QrLoginHandler.DashboardSaveHandler dashboardSaveHandler, String siteDomain, String website, QrLoginManager.SiteInfo siteInfo, String publicKey, int mpmType) {
        this.owner = dashboardSaveHandler;
        this.siteDomain = siteDomain;
        this.website = website;
        this.siteInfo = siteInfo;
        this.publicKey = publicKey;
        this.mpmType = mpmType;
    }

    @Override // app.auth.PasswordRepository.EntryCallback
    public final void onEntry(Credential credential) {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts it
        // to that thread.
        owner.parent.activity.runOnUiThread(new SaveCredentialsResultRunnable(owner, siteDomain, website, siteInfo, credential, publicKey, mpmType));
    }
}
