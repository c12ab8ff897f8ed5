package com.eldelix.activities;

import android.content.DialogInterface;

import com.budiyev.android.codescanner.CodeScanner;

/**
 * Dialog button handler. The scanner is null until camera permission is granted, hence the check
 * before startPreview(). The dialog is dismissed either way.
 */
public final class ScannerResumeClickListener implements DialogInterface.OnClickListener {

    public final QRCodeActivity activity;

    public ScannerResumeClickListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CodeScanner scanner = activity.codeScanner;
        if (scanner != null)  scanner.startPreview();
        dialog.dismiss();
    }
}
