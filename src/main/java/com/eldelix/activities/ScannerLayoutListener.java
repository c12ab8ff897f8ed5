/*
 * Watches the scanner view's layout and, when its width or height changes, repositions
 * QRCodeActivity's title texts for the new size.
 */
package com.eldelix.activities;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import timber.log.Timber;

public final class ScannerLayoutListener implements View.OnLayoutChangeListener {

    public final QRCodeActivity activity;

    public ScannerLayoutListener(QRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(final View v,
                                     final int l, final int t, final int r, final int b,
                                     final int oL, final int oT, final int oR, final int oB) {
        int oldWidth = oR - oL;
        int oldHeight = oB - oT;
        int newWidth = r - l;
        int newHeight = b - t;
        Timber.d("addOnLayoutChangeListener - W:%d/%d, H:%d/%d", newWidth, oldWidth, newHeight, oldHeight);

        // Relayouts at the same size are skipped. The first layout, for example from 0×0 to
        // 1080×1600, always triggers an adjustment.
        if (oldWidth != newWidth || oldHeight != newHeight) {
            // Posted to the main looper rather than run inline, so the margin change is applied
            // after the current layout callback returns.
            new Handler(Looper.getMainLooper()).post(() ->
                    QRCodeActivity.adjustTitleMargins(activity, newWidth, newHeight));
        }
    }
}
