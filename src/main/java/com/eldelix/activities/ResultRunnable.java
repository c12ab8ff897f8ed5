package com.eldelix.activities;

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
        // The type of data depends on the kind: AddCredentialsDialog for kind 0, ScanResult
        // otherwise.
        switch (kind) {
            case 0: {
                DashboardActivity a = (DashboardActivity) host;
                AddCredentialsDialog dialog = (AddCredentialsDialog) data;
                int i = DashboardActivity.defaultFlag;
                Objects.requireNonNull(a);
                dialog.dismiss();
                a.bottomNavigationView.setSelectedItemId(R.id.list_icon);
                a.showToast("Credentials saved successfully.");
                break;
            }
            default: {
                QRCodeActivity a = (QRCodeActivity) host;
                Result result = (Result) data;
                int i = QRCodeActivity.DEFAULT_QR_CODE;
                Objects.requireNonNull(a);
                String str = result.getText();
                // Null or empty scan text is ignored without finishing the activity.
                if (str != null && !str.isEmpty()) {
                    Timber.d("QRScan Callback - mode " + a.scanMode);
                    // Mode 9000 returns the raw text unchecked with RESULT_OK.
                    // QrScanResultCallback reads it back through "scanned_value" and "qr".
                    if (a.scanMode == 9000) {
                        Intent intent = new Intent();
                        intent.putExtra("scanned_value", str);
                        intent.putExtra("qr", a.scanMode);
                        a.setResult(-1, intent);
                        a.finish();
                    }
                    else {
                        Credential credential = a.credentials;
                        // With no credential to compare against, the scan is dropped.
                        if (credential == null) {
                            break;
                        }
                        String replaceFirst = str.replaceFirst("otpauth", "http");
                        Uri parse = Uri.parse(replaceFirst);
                        boolean z = false;
                        try {
                            String host2 = new URL(replaceFirst).getHost();
                            String a2  = credential.getWebsiteName() ;
                            String queryParameter = parse.getQueryParameter("secret");
                            String queryParameter2 = parse.getQueryParameter("issuer");
                            // A match needs host "totp", a secret equal to credential.secretKey,
                            // and an issuer equal to the website name. A malformed link, or one
                            // without a secret or an issuer, counts as a mismatch.
                            if (host2.equals("totp") && queryParameter != null && queryParameter.equals(credential.otpSecret) && queryParameter2 != null && queryParameter2.equals(a2)) {
                                z = true;
                            }
                        }
                        catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        if (!z) {
                            // This builds a single entry mapping issuer to account name for the
                            // alert text. If the link cannot parse, the map stays empty and the
                            // generic message is used.
                            HashMap hashMap = new HashMap();
                            String replaceFirst2 = str.replaceFirst("otpauth", "http");
                            Uri parse2 = Uri.parse(replaceFirst2);
                            try {
                                new URL(replaceFirst2).getHost();
                                String queryParameter3 = parse2.getQueryParameter("issuer");
                                String str2 = "";
                                if (parse2.getPath() != null && !parse2.getPath().isEmpty()) {
                                    // The path's leading "/" is dropped, then an "issuer:" prefix
                                    // is removed. For example, issuer "Site" with path
                                    // "/Site:alice" gives "alice", and "/alice" gives "alice".
                                    String substring = parse2.getPath().substring(1);
                                    if (queryParameter3 != null && !queryParameter3.isEmpty() && substring.startsWith(queryParameter3 + ":")) {
                                        substring = substring.substring(queryParameter3.length() + 1);
                                    }
                                    str2 = substring.trim();
                                }
                                hashMap.put(queryParameter3, str2);
                            }
                            catch (MalformedURLException e2) {
                                e2.printStackTrace();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(a);
                            builder.setTitle("Alert");
                            if (hashMap.size() > 0) {
                                // The map holds at most one entry, so its first key is the issuer.
                                // The message shows it as (account,issuer).
                                String str3 = (String) hashMap.keySet().toArray()[0];
                                builder.setMessage("Username and Website name are different with the information (" + ((String) hashMap.get(str3)) + "," + str3 + ") in the QR code. Please check your username and website name");
                            }
                            else {
                                builder.setMessage("Username and Website name are different with the information in the QR code. Please check your username and website name");
                            }
                            builder.setCancelable(true);
                            // Pressing OK hands control to ScannerResumeClickListener.
                            builder.setPositiveButton("OK", new ScannerResumeClickListener(a));
                            builder.create().show();
                            com.budiyev.android.codescanner.CodeScanner codeScanner = a.codeScanner;
                            if (codeScanner != null) {
                                codeScanner.startPreview();
                            }
                        }
                        else {
                            Intent intent2 = new Intent();
                            intent2.putExtra("scanned_value", str);
                            intent2.putExtra("qr", a.scanMode);
                            intent2.putExtra("credentials", credential);
                            a.setResult(-1, intent2);
                            a.finish();
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
}
