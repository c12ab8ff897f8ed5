/*
 * Routes a button click to one of five actions, picked by the kind number fixed at construction.
 * Each kind casts the host to a specific activity and works on that activity's fields directly.
 * Confirm (0) ends the host with an OK result. Kind 1 opens PIN entry in change mode. Kinds 2 and
 * 3 build up a four-digit PIN and post a delayed follow-up once it is full. Every other kind
 * restarts the QR scanner preview.
 */
package com.eldelix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * Click listener shared by several activities. The {@code kind} selects the
 * action: confirm, open the PIN change screen, PIN keypad input for entry or
 * verification, or restart the QR scanner.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final AppCompatActivity host;
    public final int kind;

    public ActionClickListener(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // Each case casts the host to its own activity type, so a host of another type for a given
        // kind throws ClassCastException.
        switch (kind) {
            case 0: {
                BioAuthConfirmActivity activity = (BioAuthConfirmActivity) host;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
            case 1: {
                EnhanceSecurityActivity activity = (EnhanceSecurityActivity) host;
                Objects.requireNonNull(activity);
                Intent intent = new Intent(activity, PinCodeInputActivity.class);
                intent.putExtra("Key_ViewMode", PinCodeInputActivity.ViewMode.Change);
                activity.startActivity(intent);
                break;
            }
            case 2: {
                PinCodeInputActivity activity = (PinCodeInputActivity) host;
                // While isConfirming is set, taps are ignored, so a full PIN cannot be changed
                // during the 300 ms delay before the follow-up.
                if (!activity.isConfirming) {
                    // Every keypad button must carry a String tag: "del" or the digit to append.
                    // The tag is cast and then has equals called on it.
                    String key = (String) view.getTag();
                    if (key.equals("del")) {
                        if (!activity.enteredPin.isEmpty()) {
                            activity.enteredPin = activity.enteredPin.substring(0, activity.enteredPin.length() - 1);
                        }
                    } else if (activity.enteredPin.length() < 4) {
                        activity.enteredPin = activity.enteredPin + key;
                    }
                    // For example, with enteredPin "123", tapping "4" gives "1234". Length 4 sets
                    // isConfirming and posts DispatchRunnable kind 7 for 300 ms later. A "del" tap
                    // on an empty PIN changes nothing.
                    if (activity.enteredPin.length() == 4) {
                        activity.isConfirming = true;
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new DispatchRunnable(activity, 7), 300);
                    }
                    // Redraws the PIN dots after every accepted tap, including the one that filled
                    // the PIN.
                    activity.updatePinCircles();
                }
                break;
            }
            case 3: {
                PinCodeVerifyActivity activity = (PinCodeVerifyActivity) host;
                // Works like the entry keypad, but the lock flag is pinLocked and the posted
                // follow-up is DispatchRunnable kind 8.
                if (!activity.pinLocked) {
                    String key = (String) view.getTag();
                    if (key.equals("del")) {
                        if (!activity.pinCode.isEmpty()) {
                            activity.pinCode = activity.pinCode.substring(0, activity.pinCode.length() - 1);
                        }
                    } else if (activity.pinCode.length() < 4) {
                        activity.pinCode = activity.pinCode + key;
                    }
                    if (activity.pinCode.length() == 4) {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new DispatchRunnable(activity, 8), 300);
                        activity.pinLocked = true;
                    }
                    activity.updatePinCircles();
                }
                break;
            }
            // Every kind other than 0 to 3 lands here, so the host must then be a QRCodeActivity.
            default: {
                QRCodeActivity activity = (QRCodeActivity) host;
                activity.codeScanner.startPreview();
                break;
            }
        }
    }
}
