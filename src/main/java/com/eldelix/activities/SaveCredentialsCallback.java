package com.eldelix.activities;

import app.auth.PasswordRepository;
import app.auth.QrLoginManager;
import models.Credential;

public final class SaveCredentialsCallback implements PasswordRepository.EntryCallback {

    public final DashboardActivity.QrLoginHandler.DashboardSaveHandler owner;

    public final String websiteAddress;
    public final String loginAddress;
    public final QrLoginManager.SiteInfo siteInfo;

    public final String title;

    public final int itemId;

    public SaveCredentialsCallback(DashboardActivity.QrLoginHandler.DashboardSaveHandler dashboardSaveHandler, String str, String str2, QrLoginManager.SiteInfo siteInfo, String str3, int i) {
        this.owner = dashboardSaveHandler;
        this.websiteAddress = str;
        this.loginAddress = str2;
        this.siteInfo = siteInfo;
        this.title = str3;
        this.itemId = i;
    }

    @Override // app.auth.PasswordRepository.EntryCallback
    public final void onEntry(Credential credential) {
        DashboardActivity.QrLoginHandler.DashboardSaveHandler owner = this.owner;
        String str = this.websiteAddress;
        String str2 = this.loginAddress;
        QrLoginManager.SiteInfo siteInfo = this.siteInfo;
        String str3 = this.title;
        int i = this.itemId;

        owner.parent.activity.runOnUiThread(new SaveCredentialsResultRunnable(owner, str, str2, siteInfo, credential, str3, i));
    }
}
