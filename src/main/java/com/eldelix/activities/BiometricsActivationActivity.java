package com.eldelix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.biometric.BiometricPrompt;

import appcompat.CompatActivity;

import com.eldelix.R;

import compat.ContextHelper;

import java.util.concurrent.Executor;

public class BiometricsActivationActivity extends CompatActivity implements View.OnClickListener {

    public static final int DEFAULT_RESULT = 0;

    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.biometrics_activation);
        Executor executor = ContextHelper.getMainExecutor(this);
        BiometricActivationCallback authenticationCallback = new BiometricActivationCallback(this);
        this.biometricPrompt = new BiometricPrompt(this, executor, authenticationCallback);
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.a = "QR Password Manager Biometrics Login";
        builder.b = "Log in using your biometric credential";
        builder.c_3 = "Use account password";
        this.promptInfo = builder.a();
        ((Button)this.findViewById(R.id.activateButton)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activateButton) {
            this.biometricPrompt.authenticate(this.promptInfo);
        }
    }
}
