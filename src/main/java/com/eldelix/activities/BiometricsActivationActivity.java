/*
 * Shows an activation screen whose button opens the system biometric prompt. Authentication
 * outcomes are delivered on the main-thread executor to BiometricActivationCallback, which is
 * given this activity.
 */
package com.eldelix.activities;

import android.os.Bundle;
import android.view.View;

import androidx.biometric.BiometricPrompt;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.eldelix.R;

import java.util.concurrent.Executor;

public class BiometricsActivationActivity extends AppCompatActivity implements View.OnClickListener {

    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.biometrics_activation);
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricActivationCallback authenticationCallback = new BiometricActivationCallback(this);
        this.biometricPrompt = new BiometricPrompt(this, executor, authenticationCallback);
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setTitle("QR Password Manager Biometrics Login");
        builder.setSubtitle("Log in using your biometric credential");
        // BiometricPrompt requires negative button text when device credentials are not allowed;
        // build() throws without it.
        builder.setNegativeButtonText("Use account password");
        this.promptInfo = builder.build();
        // The activity itself is the listener; onClick filters on the view id.
        this.findViewById(R.id.activateButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both the prompt and promptInfo are set in onCreate, so they are ready for any click.
        if (view.getId() == R.id.activateButton) {
            this.biometricPrompt.authenticate(this.promptInfo);
        }
    }
}
