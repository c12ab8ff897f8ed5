package com.eldelix.activities;

import android.content.Context;

import app.auth.ConfirmDialogHelper;
import app.auth.QrLoginManager;
import models.Credential;
import com.eldelix.R;

import java.util.Objects;

public final class SaveCredentialsResultRunnable implements Runnable {

    public final DashboardActivity.QrLoginHandler.DashboardSaveHandler owner;

    public final String websiteAddress;
    public final String loginAddress;
    public final QrLoginManager.SiteInfo siteInfo;
    public final Credential credential;

    public final String title;

    public final int itemId;

    public SaveCredentialsResultRunnable(DashboardActivity.QrLoginHandler.DashboardSaveHandler dashboardSaveHandler, String str, String str2, QrLoginManager.SiteInfo siteInfo, Credential credential, String str3, int i) {
        this.owner = dashboardSaveHandler;
        this.websiteAddress = str;
        this.loginAddress = str2;
        this.siteInfo = siteInfo;
        this.credential = credential;
        this.title = str3;
        this.itemId = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DashboardActivity.QrLoginHandler.DashboardSaveHandler owner = this.owner;
        Objects.requireNonNull(owner);
        synchronized (QrLoginManager.class) {
        }

        if (QrLoginManager.isSameHost(websiteAddress, loginAddress)) {

            DashboardActivity.sendEncryptedCredentials(owner.parent.activity, siteInfo, credential, title, itemId, "Added and sent successfully !!!");
            owner.parent.activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);

            return;
        }

        Context context = owner.parent.activity;
        int defaultFlag = DashboardActivity.defaultFlag;
        ConfirmDialogHelper.showConfirmDialog(context, "Added website adress is not same with the login address", context.getString(R.string.popup_button_ok), NoOpCallback.CONFIRM_INSTANCE);
    }
}
