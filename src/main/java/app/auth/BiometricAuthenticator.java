package app.auth;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricPrompt.AuthenticationCallback;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

/**
 * Class helps with requesting biometric authentication (using finger print sensor).
 */
public final class BiometricAuthenticator {

  // Used to get authentication callback.
  public interface AuthCallback {

    void onSuccess();

    void onError(String error);

    void onFailure();
  }

  // Text of the dialog's negative button
  public String                    negativeButtonText;

  // BiometricPrompt is responsible for communication with finger print sensor.
  public BiometricPrompt           prompt;

  // PromptInfo parameterize the biometric prompt (title etc.)
  public BiometricPrompt.PromptInfo promptInfo;

  // Provides authentication callback object.
  public AuthCallback              listener;


  /**
   * BiometricAuthenticator constructor.
   * @param negativeButtonText . Text of the dialog's negative button.
   */
  public BiometricAuthenticator(final FragmentActivity activity, final String negativeButtonText) {
    // negativeButtonText is read only once, when promptInfo is built at the end of this
    // constructor. Changing the field later does not change the dialog.
    this.negativeButtonText = negativeButtonText;

    // Get executor to run Biometric Prompt call back in selected thread.
    final Executor executor = ContextCompat.getMainExecutor(activity);

    // Callbacks run on the activity's main executor. Each one checks listener at call time, so
    // listener may be set or replaced after construction. While it is null, events are dropped.
    this.prompt = new BiometricPrompt(activity, executor, new AuthenticationCallback() {

      // Authentication failed due to irrecoverable error (sensor failure etc.)

      @Override
      public final void onAuthenticationError(final int errorCode, final CharSequence errString) {
        if (BiometricAuthenticator.this.listener != null) {
          // Concatenating with "" turns a null errString into the text "null" instead of throwing.
          BiometricAuthenticator.this.listener.onError("" + errString);
        }
      }

      // Biometric authentication failed. Any number of attempts is allowed.

      @Override
      public final void onAuthenticationFailed() {
        if (BiometricAuthenticator.this.listener != null) {
          BiometricAuthenticator.this.listener.onFailure();
        }
      }

      // Authentication succeeded.

      @Override
      public final void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
        if (BiometricAuthenticator.this.listener != null) {
          BiometricAuthenticator.this.listener.onSuccess();
        }
      }
    });

    final BiometricPrompt.PromptInfo.Builder promptInfoBuilder =
        new BiometricPrompt.PromptInfo.Builder();

    // Build configuration for authentication dialog
    promptInfoBuilder.setTitle("Biometric Authentication");
    promptInfoBuilder.setNegativeButtonText(this.negativeButtonText);
    // Weak biometric authenticators.
    promptInfoBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK);
    this.promptInfo = promptInfoBuilder.build();
  }

  /**
   * Starts Biometric authentication.
   */
  public final void authenticate() {
    // Can be called more than once. Each call reuses the same prompt and promptInfo.
    this.prompt.authenticate(this.promptInfo);
  }
}
