/*
 * Closes the host activity when its cancel or back button is clicked. Kind selects which activity
 * type the host is cast to. Kinds 0, 3 and the default first record RESULT_CANCELED, so a caller
 * waiting for a result sees a cancel. Kinds 1 and 2 finish without setting a result.
 */
package com.eldelix.activities;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Click listener that closes its host activity. The {@code kind} selects the
 * activity type; kinds 0, 3 and the default set a cancelled result first.
 */
public final class FinishClickListener implements View.OnClickListener {

    public final AppCompatActivity host;
    public final int kind;

    public FinishClickListener(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // A host whose type does not match its kind throws ClassCastException at the cast.
        switch (kind) {
            case 0: {
                BioAuthConfirmActivity activity = (BioAuthConfirmActivity) host;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            case 1: {
                EnhanceSecurityActivity activity = (EnhanceSecurityActivity) host;
                activity.finish();
                break;
            }
            case 2: {
                // The host must be an AppCompatActivity for this cast to compile, so
                // EnhanceSecurityKeypadView is handled as an activity here.
                EnhanceSecurityKeypadView activity = (EnhanceSecurityKeypadView) host;
                activity.finish();
                break;
            }
            case 3: {
                PinCodeInputActivity activity = (PinCodeInputActivity) host;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            // Any kind other than 0 to 3 is treated as the PIN verification screen.
            default: {
                PinCodeVerifyActivity activity = (PinCodeVerifyActivity) host;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
        }
    }
}
