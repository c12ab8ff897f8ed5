/*
 * Handles the dashboard's return from the QR scanner and the completion of an OTP code
 * regeneration. The scan result carries a mode ("qr"), the scanned text and, in some modes, a
 * credential. Mode 9000 is a login scan. Otherwise an otpauth link has its secret and issuer
 * copied onto the credential. Mode 3 then asks the repository to regenerate the code. Mode 2 saves
 * the credential in a Realm transaction. The seed dialog is shown afterwards. The regeneration
 * path reuses this class as the repository's completion listener.
 */
package com.eldelix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import io.realm.Realm;

import app.auth.PasswordRepository;

import com.eldelix.R;

import models.Credential;
import models.CredentialRecord;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

/**
 * Handles the QR scan result for {@link DashboardActivity} and the
 * repository's completion callback.
 */
public final class QrScanResultCallback implements ActivityResultCallback, PasswordRepository.OnCompleteListener {

    public final DashboardActivity activity;

    public QrScanResultCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        // The list tab is marked checked first, whatever the result, so the bottom bar never stays
        // on the scan item.
        MenuItem navList = activity.bottomNavigationView.getMenu().findItem(R.id.list_icon);
        if (navList != null) {
            navList.setChecked(true);
        }
        Intent data = result.getData();
        // A cancelled scan, or one with no data, returns to the tab recorded in selectedTabIndex.
        if (result.getResultCode() != Activity.RESULT_OK
                || data == null) {
            activity.bottomNavigationView.setSelectedItemId(activity.selectedTabIndex);
        }
        else {
            // Mode 9000 is a plain scan handed to handleQrScanResultForLogin. Modes 2 and 3 update OTP
            // fields. A missing extra reads as 0 and takes the credential path.
            int scanMode = data.getIntExtra("qr", 0);
            String scannedValue = data.getStringExtra("scanned_value");
            if (scanMode == 9000) {
                activity.handleQrScanResultForLogin(scannedValue);
                activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
            }
            else {
                Credential credential = data.getParcelableExtra("credentials");
                // The link path needs non-empty scanned text and a credential. When only the
                // credential is present, the manual-entry branch below runs instead.
                if (scannedValue != null && !TextUtils.isEmpty(scannedValue) && credential != null) {
                    String httpLink = scannedValue.replaceFirst("otpauth", "http");
                    try {
                        Uri uri = Uri.parse(httpLink);
                        URL url = new URL(httpLink);
                        String protocol = url.getProtocol();
                        String host = url.getHost();
                        String secret = uri.getQueryParameter("secret");
                        String issuer = uri.getQueryParameter("issuer");
                        // OTP fields change only for an http link with host "totp". Any other
                        // parseable link still reaches the seed dialog unchanged.
                        if (protocol.equals("http")) {
                            if (host.equals("totp")) {
                                if (scanMode == 3
                                        || scanMode == 2) {
                                    credential.otpEnabled = true;
                                    credential.otpSecret = secret;
                                    credential.otpIssuer = issuer;
                                }
                                if (scanMode == 3) {
                                    // A new instance serves as the completion listener. When
                                    // regeneration completes, onComplete below posts
                                    // DispatchRunnable kind 3 to the UI thread.
                                    PasswordRepository.getInstance().regenerateCode(credential, new QrScanResultCallback(activity));
                                }
                                else if (scanMode == 2) {
                                    PasswordRepository passwordRepository = PasswordRepository.getInstance();
                                    CredentialRecord record = Credential.toRecord(credential) ;
                                    UpdateDoneCallback updateDoneCallback = new UpdateDoneCallback(activity);

                                    Objects.requireNonNull(passwordRepository);
                                    // executeTransaction runs the transaction on the calling
                                    // thread. CredentialDialogHost kind 4 calls insertOrUpdate on
                                    // the record and then UpdateDoneCallback.onDone, which returns
                                    // to the list with an "Updated successfully." toast.
                                    Realm.getDefaultInstance().executeTransaction(new CredentialDialogHost(record, updateDoneCallback  , 4));

                                }
                            }
                        }
                        // The seed dialog opens for every link that parses, after any OTP update
                        // above. A MalformedURLException skips it.
                        activity.showOtpSeedDialog(credential);
                    }
                    catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                else if (credential != null) {
                    // "Enter manually" hands the credential back with no scanned text.
                    activity.showOtpSeedDialog(credential);
                }
            }
        }
    }

    /**
     * Returns the bottom bar to the tab recorded in selectedTabIndex, the same step as a cancelled
     * scan.
     */
    public final void restoreSelectedTab() {
        activity.bottomNavigationView.setSelectedItemId(activity.selectedTabIndex);
    }

    @Override
    public final void onComplete() {
        Objects.requireNonNull(activity);
        // The repository may call back off the main thread, so the follow-up is posted to the UI
        // thread.
        activity.runOnUiThread(new DispatchRunnable(activity, 3));

    }
}
