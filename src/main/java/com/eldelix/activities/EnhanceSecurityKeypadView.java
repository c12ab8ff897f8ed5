/*
 * Collects a new PIN on a keypad and passes it to ConfirmPinCodeBiometricsActivity; when that
 * activity returns OK for request 9003 this screen closes too, while any other result leaves it
 * open.
 */
package com.eldelix.activities;

import android.content.Intent;
import android.os.Bundle;

import com.karikari.goodpinkeypad.GoodPinKeyPad;
import com.eldelix.R;

public class EnhanceSecurityKeypadView extends androidx.appcompat.app.AppCompatActivity {

  public GoodPinKeyPad keyPad;

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK && requestCode == 9003) finish();
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enhance_security_keypad_view);
    keyPad = findViewById(R.id.key);

    findViewById(R.id.closeIcon)
        .setOnClickListener(
            (v) -> {
              finish();
            });

    keyPad.setKeyPadListener(
        new com.karikari.goodpinkeypad.KeyPadListener() {
          @Override
          public void onPinEntered(String code) {
            Intent i = new Intent(EnhanceSecurityKeypadView.this, ConfirmPinCodeBiometricsActivity.class);
            i.putExtra("pinCode", code);
            // The PIN travels as the pinCode extra, and 9003 must match the check in
            // onActivityResult.
            startActivityForResult(i, 9003);
          }

          @Override
          public void onKeyPadDeleted() {}

          @Override
          public void onKeyPadCleared() {}
        });
  }
}
