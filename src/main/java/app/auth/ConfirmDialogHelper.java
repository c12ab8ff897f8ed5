package app.auth;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import androidx.appcompat.app.AlertDialog;

/**
 * Helper class to show Confirmation dialog.
 */
public final class ConfirmDialogHelper {

  // Provides callback for confirmation dialog.
  public interface ConfirmCallback {

    void onConfirm();
  }

  /**
   * Shows confirmation dialog.
   * @param context . Android app context.
   * @param callback . ConfirmCallback object. It's called when user confirm operation.
   */
  public static void showConfirmDialog(final Context context, final String message,
      final String buttonText, final ConfirmCallback callback) {
    // Sets the builder's title, message and button, then create() builds the dialog from them.
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

    // Define alert dialog appearance.
    dialogBuilder.setTitle("");
    dialogBuilder.setMessage(message);

    // Define button listener.
    final OnClickListener buttonListener = new DialogConfirmListener(callback, buttonText);

    // The listener is set with the button text, so confirming runs callback.onConfirm() through
    // DialogConfirmListener.
    dialogBuilder.setPositiveButton(buttonText, buttonListener);

    // The dialog is shown at once and is not returned, so the caller cannot dismiss it later.
    dialogBuilder.create().show();
  }
}
