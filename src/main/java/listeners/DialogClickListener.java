package listeners;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener on a dialog's view; kind 1 dismisses the dialog.
 */
public final class DialogClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final int kind;

    public DialogClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            dialog.dismiss();
        }
    }
}
