/*
 * Snackbar action that asks again for the camera permission. The answer arrives in
 * QRCodeActivity.onRequestPermissionsResult, which acts only on request code 9002.
 */
package com.eldelix.activities;

import android.Manifest;
import android.os.Build;
import android.view.View;

public final class CameraPermissionClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;

    public CameraPermissionClickListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Activity.requestPermissions exists only from API 23 (M), so on older releases the click
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    9002);
    }
}
