package app.auth;

import app.auth.BiometricAuthenticator.AuthCallback;

/**
 * Authentication callback that will run simple runnable on authentication finished.
 */
public final class RunnableAuthCallback implements AuthCallback {

  // Provides action to be performed on authentication succeeded
  public final Runnable onSuccessAction;

  // Provides action to be performed on authentication error (not failure!)
  public final Runnable onErrorAction;

  /**
   * onSuccessAction must not be null, because onSuccess runs it unchecked. onErrorAction may be
   * null.
   */
  public RunnableAuthCallback(final Runnable onSuccessAction, final Runnable onErrorAction) {
    this.onSuccessAction = onSuccessAction;
    this.onErrorAction = onErrorAction;
  }

  @Override
  public final void onSuccess() {
    this.onSuccessAction.run();
  }

  @Override
  public final void onError(final String error) {
    if (this.onErrorAction != null) {
      this.onErrorAction.run();
    }
  }

  /**
   * Failed attempts trigger neither action. Only success or an error runs one.
   */
  @Override
  public final void onFailure() {
    // noop
  }
}
