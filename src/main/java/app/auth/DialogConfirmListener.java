package app.auth;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.auth.ConfirmDialogHelper.ConfirmCallback;

/**
 * OnClickListener for alert dialog button requesting operation confirmation.
 */
public final class DialogConfirmListener implements OnClickListener {

  public final ConfirmCallback callback;

  @SuppressWarnings("FieldCanBeLocal")
  public final String          buttonText;

  /**
   * callback may be null. buttonText is only stored here.
   */
  public DialogConfirmListener(final ConfirmCallback callback, final String buttonText) {
    this.callback = callback;
    this.buttonText = buttonText;
  }

  /**
   * Runs for every button, because which is never checked. With a null callback, the click does
   * nothing.
   */
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    if (this.callback != null) {
      this.callback.onConfirm();
    }
  }
}
