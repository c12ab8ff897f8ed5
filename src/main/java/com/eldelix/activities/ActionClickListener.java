package com.eldelix.activities;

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
        // The kind and the host type must match, because every case casts the host.
        switch (kind) {
            case 0: {
                BioAuthConfirmActivity a = (BioAuthConfirmActivity) host;
                int i = BioAuthConfirmActivity.DEFAULT_RESULT;
                // -1 is RESULT_OK. SplashResultCallback kind 0 starts the biometric prompt only on
                // this value.
                a.setResult(-1);
                a.finish();
                break;
            }
            case 1: {
                EnhanceSecurityActivity a = (EnhanceSecurityActivity) host;
                int i = EnhanceSecurityActivity.defaultFlag;
                Objects.requireNonNull(a);
                Intent intent = new Intent(a, PinCodeInputActivity.class);
                // The PIN screen reads Key_ViewMode to open in change mode.
                intent.putExtra("Key_ViewMode", PinCodeInputActivity.ViewMode.Change);
                a.startActivity(intent);
                break;
            }
            case 2: {
                PinCodeInputActivity a = (PinCodeInputActivity) host;
                // Taps are dropped from the moment four digits are entered until the delayed step
                // clears isConfirming.
                if (!a.isConfirming) {
                    // Each key carries its digit or "del" as a String tag.
                    String str = (String) view.getTag();
                    if (str.equals("del")) {
                        // Deleting from an empty PIN does nothing, and digits beyond four are
                        // ignored. The length stays within 0..4.
                        if (!a.enteredPin.isEmpty()) {
                            a.enteredPin = a.enteredPin.substring(0, a.enteredPin.length() - 1);
                        }
                    } else if (a.enteredPin.length() < 4) {
                        a.enteredPin = a.enteredPin + str;
                    }
                    // At exactly four digits input is locked and the next step runs 300 ms later.
                    // By then updatePinCircles has already drawn the fourth circle.
                    if (a.enteredPin.length() == 4) {
                        a.isConfirming = true;
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new DispatchRunnable(a, 7), 300);
                    }
                    a.updatePinCircles();
                }
                break;
            }
            case 3: {
                PinCodeVerifyActivity a = (PinCodeVerifyActivity) host;
                // This is the same four-digit rule as case 2, using pinLocked as the lock.
                if (!a.pinLocked) {
                    String str = (String) view.getTag();
                    if (str.equals("del")) {
                        if (!a.pinCode.isEmpty()) {
                            a.pinCode = a.pinCode.substring(0, a.pinCode.length() - 1);
                        }
                    } else if (a.pinCode.length() < 4) {
                        a.pinCode = a.pinCode + str;
                    }
                    if (a.pinCode.length() == 4) {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new DispatchRunnable(a, 8), 300);
                        // Setting the lock after posting is enough, because the post only runs on
                        // the main looper after this click returns.
                        a.pinLocked = true;
                    }
                    a.updatePinCircles();
                }
                break;
            }
            default: {
                QRCodeActivity a = (QRCodeActivity) host;
                a.codeScanner.startPreview();
                break;
            }
        }
    }
}
