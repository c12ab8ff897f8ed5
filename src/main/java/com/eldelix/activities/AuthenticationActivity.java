/*
 * Hosts the authentication step. It reads the background mode, auth method and closability from
 * the launching Intent, then hands control to DispatchRunnable after a 100 ms delay on the main
 * thread. Results of the PIN screen started by launchPinVerify come back through the launcher to
 * ActivityResultDispatcher.
 */
package com.eldelix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.auth.BiometricAuthenticator;
import app.auth.MpmPreferences;

import com.eldelix.R;


public class AuthenticationActivity extends AppCompatActivity {
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity starts; launchPinVerify relies on it being ready.
     */
    public final ActivityResultLauncher<Intent> launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 0));

    public static enum AuthMethod {
        BOTH,
        BIO,
        PIN;

    }

    public static interface ResultCallback {
        public void onResult(boolean success);
    }

    public MpmPreferences preferences;
    public ResultCallback resultCallback = null;
    public AuthenticationActivity.AuthMethod authMethod = AuthenticationActivity.AuthMethod.BOTH;
    public boolean allowUserClose = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_authentication);
        Intent intent = this.getIntent();
        boolean transparent = intent.getBooleanExtra("transparent_bg", false);
        ViewGroup rootLayout = this.findViewById(R.id.root_layout);
        if(rootLayout != null) {
            if(transparent) {
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // Any value but true for transparent_bg, including a missing extra, gets this
                // fixed colour.
                rootLayout.setBackgroundColor(-285212673);
            }
        }

        this.preferences = MpmPreferences.getInstance(this);
        new BiometricAuthenticator(this, "PIN Authentication");
        // A missing auth_method extra yields null here, replacing the BOTH default.
        this.authMethod = (AuthenticationActivity.AuthMethod)this.getIntent().getSerializableExtra("auth_method");
        this.allowUserClose = this.getIntent().getBooleanExtra("allow_user_close", false);
        (new Handler(Looper.getMainLooper())).postDelayed(new DispatchRunnable(this, 1), 100L);
    }

    public final void launchPinVerify() {
        Intent intent = new Intent(this, PinCodeVerifyActivity.class);
        intent.putExtra("Key_isShowCloseButton", this.allowUserClose);
        this.launcher.launch(intent);
    }

    @Override
    public final void onBackPressed() {
    }
}
