/*
 * Has two separate roles, and what the two untyped fields hold depends on which method is used. As
 * a Realm transaction, it deletes a managed credential record and, when a dashboard callback is
 * given, posts the delete dialog's closing step to the UI thread. As a QR login view, it shows the
 * result of a send. Success shows a message in a borderless dialog near the top of the screen.
 * Failure shows the shared confirm dialog.
 */
package com.eldelix.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.auth.ConfirmDialogHelper;
import app.auth.PasswordRepository;
import app.auth.QrLoginManager;
import app.credentials.dialogs.DeleteCredentialsDialog;
import app.credentials.dialogs.OtpSeedKeyDialog;

import com.eldelix.R;

import listeners.DialogClickListener;

import models.CredentialRecord;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Objects;

/**
 * Realm transaction that removes a managed credential record and then closes
 * the delete dialog, plus a result handler that shows a large toast on the
 * dashboard or an error dialog.
 */
public final class RecordDeleteCallback implements QrLoginManager.QrLoginView, OtpSeedKeyDialog.OtpSaveListener, Realm.Transaction {

    public final Object target;
    public final Object payload;

    public RecordDeleteCallback(Object target, Object payload) {
        this.target = target;
        this.payload = payload;
    }

    /**
     * In this role, target is a CredentialRecord and payload is an optional DashboardCallback.
     * showSendResult uses a dashboard and a message string instead.
     */
    @Override
    public final void execute(Realm realm) {
        CredentialRecord credentialRecord = (CredentialRecord) target;
        PasswordRepository.EntryData entryData = (PasswordRepository.EntryData) payload;
        Objects.requireNonNull(credentialRecord);
        // deleteFromRealm works only on a managed object, so an unmanaged record is rejected. The
        // exception aborts the surrounding transaction before anything is removed.
        if (!RealmObject.isManaged(credentialRecord)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        credentialRecord.deleteFromRealm();
        // With no payload, the record is deleted silently. Otherwise the payload must be a
        // DashboardCallback, or the cast throws after the delete.
        if (entryData != null) {
            DashboardCallback callback = (DashboardCallback) entryData;
            Activity activity = callback.activity;
            DeleteCredentialsDialog dialog = callback.dialog;

            // DialogDoneRunnable kind 2 dismisses the delete dialog, selects the list tab and
            // shows the deletion toast. It is posted because views may only be touched on the UI
            // thread.
            activity.runOnUiThread(new DialogDoneRunnable(callback, dialog, 2));

        }
        return;
    }

    public void showSendResult(boolean success) {
        DashboardActivity activity = (DashboardActivity) target;
        String message = (String) payload;


        if (success) {
            // The message view is inflated with no parent and then set as the dialog's whole
            // content.
            View view = activity.getLayoutInflater().inflate(R.layout.large_toast, null);
            TextView textView = view.findViewById(R.id.tv_message);
            textView.setText(message);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setView(view);
            Dialog dialog = builder.create();
            textView.setOnClickListener(new DialogClickListener(dialog, 1));
            // SplashRunnable kind 4 is scheduled with this dialog for 3000 ms after it is built.
            new Handler(Looper.getMainLooper()).postDelayed(new SplashRunnable(dialog, 4), 3000L);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // The dialog sits 100 dp below the top edge. For example, at density 2.0, y is 200
            // pixels.
            attributes.y = (int) (activity.getResources().getDisplayMetrics().density * 100.0f);
            attributes.gravity = Gravity.TOP;
            dialog.getWindow().setAttributes(attributes);
            // Removing the dim and making the window background transparent leaves only the
            // inflated layout visible, like a toast.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
        else {
            // On failure, the shared confirm dialog shows with an OK button. Its confirm callback
            // does nothing.
            ConfirmDialogHelper.showConfirmDialog(activity, null, activity.getString(R.string.popup_button_ok), NoOpCallback.CONFIRM_INSTANCE);
        }
    }
}
