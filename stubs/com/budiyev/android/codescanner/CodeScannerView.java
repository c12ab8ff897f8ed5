/*
 * Stand-in for the code-scanner library's CodeScannerView (not served): a frame view with the
 * frame size and vertical bias that QRCodeActivity reads.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class CodeScannerView extends FrameLayout {

    public float frameSize = 0.75f;
    public float frameVerticalBias = 0.5f;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getFrameSize() {
        return frameSize;
    }

    public float getFrameVerticalBias() {
        return frameVerticalBias;
    }
}
