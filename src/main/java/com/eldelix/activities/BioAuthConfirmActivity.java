/*
 * Shows a confirm/cancel screen and reports the choice to the caller as RESULT_OK or
 * RESULT_CANCELED before finishing; Back is ignored, so one button must be tapped.
 */
package com.eldelix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.eldelix.R;

public class BioAuthConfirmActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_bio_auth_confirm);
        this.findViewById(R.id.btn_cancel).setOnClickListener((v)->{
            this.setResult(RESULT_CANCELED);
            this.finish();
        });
        this.findViewById(R.id.btn_confirm).setOnClickListener((v)->{
            this.setResult(RESULT_OK);
            this.finish();
        });
    }

    @Override
    public final void onBackPressed() {
    }
}
