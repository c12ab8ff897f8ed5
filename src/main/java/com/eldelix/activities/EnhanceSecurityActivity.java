/*
 * Shows the security settings screen: each toggle gets its stored state before its change listener
 * is attached, and listener objects built with this activity and a small kind number handle the
 * changes.
 */
package com.eldelix.activities;

import android.os.Bundle;
import android.widget.ToggleButton;

import app.auth.BiometricAuthenticator;
import app.auth.MpmPreferences;

import com.eldelix.R;

public class EnhanceSecurityActivity extends androidx.appcompat.app.AppCompatActivity {

  public MpmPreferences prefs;
  public ToggleButton bioAuthToggle;
  public ToggleButton bioApprovalToggle;
  public ToggleButton showPasswordToggle;
  public ToggleButton editCredentialToggle;
  public BiometricAuthenticator authHelper;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enhance_security);

    // Preferences must be loaded before the toggles below read their saved states.
    prefs = MpmPreferences.getInstance(this);

    authHelper = new BiometricAuthenticator(this, "Cancel");

    findViewById(R.id.closeIcon)
        .setOnClickListener(
            (v) -> {
              finish();
            });

    // Changing the PIN is handed to ActionClickListener with kind 1.
    findViewById(R.id.layout_change_pin)
        .setOnClickListener(new ActionClickListener(this, 1));

    bioAuthToggle = findViewById(R.id.toggle_bio_auth);
    // setChecked runs before a listener is attached, so restoring the saved state does not trigger
    // a change handler.
    bioAuthToggle.setChecked(prefs.isUseBioAuth());
    bioAuthToggle.setOnCheckedChangeListener(new EnhanceSecurityToggleListener(this, 0));

    bioApprovalToggle = findViewById(R.id.toggle_bio_approval);
    // These three toggles may be absent from the layout; each reads its flag from the underlying
    // preferences under a fixed key and shows off when the key is missing.
    if (bioApprovalToggle != null) {
      bioApprovalToggle.setChecked(
          prefs.prefs.getBoolean("PREFS_IS_AUTH_BEFORE_LOGIN", false));
      bioApprovalToggle.setOnCheckedChangeListener(
          new EnhanceSecurityCheckListener(this, 0));
    }

    showPasswordToggle = findViewById(R.id.toggle_bio_show_password);
    if (showPasswordToggle != null) {
      showPasswordToggle.setChecked(
          prefs.prefs.getBoolean("PREFS_IS_AUTH_BEFORE_SHOW_PASSWORD", false));
      showPasswordToggle.setOnCheckedChangeListener(
          new EnhanceSecurityToggleListener(this, 1));
    }
    editCredentialToggle = findViewById(R.id.toggle_bio_edit_credential);
    if (editCredentialToggle != null) {
      editCredentialToggle.setChecked(
          prefs.prefs.getBoolean("PREFS_IS_AUTH_BEFORE_EDIT_CREDENTIAL", false));
      editCredentialToggle.setOnCheckedChangeListener(
          new EnhanceSecurityCheckListener(this, 1));
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
  }

}
