package com.eldelix.activities;

import app.auth.QrLoginManager;
import app.credentials.dialogs.FoundCredentialsDialog;

/**
 * Send listener for {@link FoundCredentialsDialog}, bound to the dashboard's
 * QR login handler and the site it was opened for.
 */
public final class SendRequest implements FoundCredentialsDialog.SendListener {

    public final DashboardActivity.QrLoginHandler handler;
    public final QrLoginManager.SiteInfo siteInfo;
    public final String publicKey;
    public final int mpmType;

    /**
     * All four values are fixed at construction. Each dialog opened for a site needs its own
     * instance carrying that site's info, public key and mpmType.
     */
    public SendRequest(DashboardActivity.QrLoginHandler handler, QrLoginManager.SiteInfo siteInfo, String publicKey, int mpmType) {
        this.handler = handler;
        this.siteInfo = siteInfo;
        this.publicKey = publicKey;
        this.mpmType = mpmType;
    }

}
