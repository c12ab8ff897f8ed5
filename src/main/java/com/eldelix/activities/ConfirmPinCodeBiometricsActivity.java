/*
 * Asks the user to re-enter a PIN passed in the pinCode extra. A matching entry is stored through
 * MpmPreferences and reported as RESULT_OK. A mismatch shows a toast and leaves the keypad open
 * for another try.
 */
package com.eldelix.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.MpmPreferences;

import com.karikari.goodpinkeypad.GoodPinKeyPad;
import com.eldelix.R;

import com.karikari.goodpinkeypad.KeyPadListener;

public class ConfirmPinCodeBiometricsActivity extends AppCompatActivity {

    public String pinCode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.confirm_pin_code);
        this.pinCode = this.getIntent().getStringExtra("pinCode");
        // Without the extra there is nothing to compare against, so the activity closes at once
        // with no result set; the else branch keeps the listener from being attached.
        if (this.pinCode == null) {
            this.finish();
        } else {
            GoodPinKeyPad keyPad = this.findViewById(R.id.pinCodeKey);
            keyPad.setKeyPadListener(new KeyPadListener() {
                // Deleting or clearing digits needs no handling; only a complete entry is checked.
                @Override
                public final void onKeyPadDeleted() {
                }

                @Override
                public final void onKeyPadCleared() {
                }

                @Override
                public final void onPinEntered(String pinCodeEntered) {
                    // Exact string comparison, so an entry of "1243" against "1234" fails and only
                    // shows the toast.
                    if (ConfirmPinCodeBiometricsActivity.this.pinCode.equals(pinCodeEntered)) {
                        ConfirmPinCodeBiometricsActivity.this.savePinCodeVerificationData(pinCodeEntered);
                        ConfirmPinCodeBiometricsActivity.this.setResult(RESULT_OK);
                        ConfirmPinCodeBiometricsActivity.this.finish();
                    } else {
                        Toast.makeText(ConfirmPinCodeBiometricsActivity.this, "Invalid Pin Code. Try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void savePinCodeVerificationData(String pinCode) {
        MpmPreferences.getInstance(this).savePinCode(pinCode);
    }
}
