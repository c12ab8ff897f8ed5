package com.eldelix.activities;

import app.auth.QrLoginManager;
import app.credentials.dialogs.FoundCredentialsDialog;

/**
 * Send listener for {@link FoundCredentialsDialog}, bound to the dashboard's
 * QR login handler and the site it was opened for.
 */
public final class SendRequest implements FoundCredentialsDialog.SendListener {

    public final DashboardActivity.QrLoginHandler callback;
    public final QrLoginManager.SiteInfo siteInfo;
    public final String websiteAddress;
    public final int requestCode;

    /**
     * All four values are fixed at construction. Each dialog opened for a site needs its own
     * instance carrying that site's info, payload and request type.
     */
    public SendRequest(DashboardActivity.QrLoginHandler listener, QrLoginManager.SiteInfo siteInfo, String payload, int requestType) {
        this.callback = listener;
        this.siteInfo = siteInfo;
        this.websiteAddress = payload;
        this.requestCode = requestType;
    }

}
