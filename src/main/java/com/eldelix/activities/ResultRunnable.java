/*
 * A runnable whose data field means different things by kind. Kind 0 closes the add-credentials
 * dialog and confirms the save on the dashboard. Every other kind handles a scanned QR code in the
 * scanner activity. Mode 9000 returns the raw text at once. Other modes first check that an
 * otpauth link matches the stored credential, returning it only on a match. A mismatch shows an
 * alert naming the account and issuer found in the code, and restarts the preview.
 */
package com.eldelix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import app.credentials.dialogs.AddCredentialsDialog;

import com.eldelix.R;

import timber.log.Timber;

import models.Credential;

import com.google.zxing.Result;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

/**
 * Kind 0 closes the add-credentials dialog after a save; any other kind
 * handles a scanned QR code in {@link QRCodeActivity}.
 */
public final class ResultRunnable implements Runnable {

    public final AppCompatActivity host;
    public final Object data;
    public final int kind;

    public ResultRunnable(AppCompatActivity host, Object data, int kind) {
        this.kind = kind;
        this.host = host;
        this.data = data;
    }

    @Override
    public final void run() {
        // The type of data depends on the kind: AddCredentialsDialog for kind 0, a ZXing Result
        // otherwise.
        switch (kind) {
            // This is posted by SaveResultCallback.onEntry after a new entry is stored.
            case 0: {
                DashboardActivity activity = (DashboardActivity) host;
                AddCredentialsDialog dialog = (AddCredentialsDialog) data;
                Objects.requireNonNull(activity);
                dialog.dismiss();
                activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
                activity.showToast("Credentials saved successfully.");
                break;
            }
            default: {
                QRCodeActivity activity = (QRCodeActivity) host;
                Result result = (Result) data;
                Objects.requireNonNull(activity);
                // An empty or null scan does nothing, so the scanner stays open.
                String scannedText = result.getText();
                if (scannedText != null && !scannedText.isEmpty()) {
                    Timber.d("QRScan Callback - mode " + activity.scanMode);
                    // A login scan skips all OTP checks. QrScanResultCallback then reads the
                    // "scanned_value" and "qr" extras set here.
                    if (activity.scanMode == 9000) {
                        Intent intent = new Intent();
                        intent.putExtra("scanned_value", scannedText);
                        intent.putExtra("qr", activity.scanMode);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                    else {
                        Credential credential = activity.credentials;
                        // Without a credential to compare against, the scan is dropped and the
                        // activity stays open.
                        if (credential == null) {
                            break;
                        }
                        String httpLink = scannedText.replaceFirst("otpauth", "http");
                        Uri uri = Uri.parse(httpLink);
                        boolean matches = false;
                        try {
                            String linkHost = new URL(httpLink).getHost();
                            String websiteName  = credential.getWebsiteName() ;
                            String secret = uri.getQueryParameter("secret");
                            String issuer = uri.getQueryParameter("issuer");
                            // A match needs host "totp", a secret equal to credential.otpSecret,
                            // and an issuer equal to the website name. A malformed link, or one
                            // without a secret or an issuer, counts as a mismatch.
                            if (linkHost.equals("totp") && secret != null && secret.equals(credential.otpSecret) && issuer != null && issuer.equals(websiteName)) {
                                matches = true;
                            }
                        }
                        catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // On a mismatch, the link is parsed again to find the account and issuer
                        // to quote in the alert.
                        if (!matches) {
                            HashMap accounts = new HashMap();
                            String httpLink2 = scannedText.replaceFirst("otpauth", "http");
                            Uri uri2 = Uri.parse(httpLink2);
                            try {
                                // The URL is built only so that a malformed link throws. The map
                                // then stays empty, and the generic message is used.
                                new URL(httpLink2).getHost();
                                String linkIssuer = uri2.getQueryParameter("issuer");
                                String account = "";
                                // For example, path "/Site:alice" with issuer "Site" gives
                                // "Site:alice" after the leading slash is dropped, and then
                                // "alice" once the "Site:" prefix is removed.
                                if (uri2.getPath() != null && !uri2.getPath().isEmpty()) {
                                    String path = uri2.getPath().substring(1);
                                    if (linkIssuer != null && !linkIssuer.isEmpty() && path.startsWith(linkIssuer + ":")) {
                                        path = path.substring(linkIssuer.length() + 1);
                                    }
                                    account = path.trim();
                                }
                                accounts.put(linkIssuer, account);
                            }
                            catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Alert");
                            if (accounts.size() > 0) {
                                String issuerKey = (String) accounts.keySet().toArray()[0];
                                builder.setMessage("Username and Website name are different with the information (" + ((String) accounts.get(issuerKey)) + "," + issuerKey + ") in the QR code. Please check your username and website name");
                            }
                            else {
                                builder.setMessage("Username and Website name are different with the information in the QR code. Please check your username and website name");
                            }
                            builder.setCancelable(true);
                            builder.setPositiveButton("OK", new ScannerResumeClickListener(activity));
                            builder.create().show();
                            // The preview restarts right away, so the scanner can read another
                            // code while the alert is still showing.
                            com.budiyev.android.codescanner.CodeScanner codeScanner = activity.codeScanner;
                            if (codeScanner != null) {
                                codeScanner.startPreview();
                            }
                        }
                        else {
                            // A match returns the text, the mode and the credential under the keys
                            // that QrScanResultCallback reads.
                            Intent intent2 = new Intent();
                            intent2.putExtra("scanned_value", scannedText);
                            intent2.putExtra("qr", activity.scanMode);
                            intent2.putExtra("credentials", credential);
                            activity.setResult(Activity.RESULT_OK, intent2);
                            activity.finish();
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
}
