/*
 * Writes one of two authentication switches straight into shared preferences whenever its checkbox
 * changes. Mode 0 sets the before-login flag and any other mode sets the before-edit-credential
 * flag.
 */
package com.eldelix.activities;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.auth.MpmPreferences;

public final class EnhanceSecurityCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final EnhanceSecurityActivity activity;

    public EnhanceSecurityCheckListener(EnhanceSecurityActivity enhanceSecurityActivity, int mode) {
        this.mode = mode;
        this.activity = enhanceSecurityActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MpmPreferences mpmPreferences;
        switch (mode) {
            case 0:
                mpmPreferences = activity.prefs;

                SharedPreferences.Editor editor = mpmPreferences.prefs.edit();

                editor.putBoolean("PREFS_IS_AUTH_BEFORE_LOGIN", isChecked);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads see the new value immediately.
                editor.apply();

                return;

            default:
                mpmPreferences = activity.prefs;

                SharedPreferences.Editor editor2 = mpmPreferences.prefs.edit();

                editor2.putBoolean("PREFS_IS_AUTH_BEFORE_EDIT_CREDENTIAL", isChecked);
                editor2.apply();
        }
    }
}
