package com.eldelix.activities;

import android.app.Activity;

import app.auth.PasswordRepository;
import app.credentials.dialogs.AddCredentialsDialog;
import app.credentials.dialogs.DeleteCredentialsDialog;
import app.credentials.dialogs.OtpSeedKeyDialog;
import app.fragments.PasswordListFragment;

import io.realm.Realm;

import models.Credential;
import models.CredentialRecord;

import java.util.Objects;

/**
 * Callback shared by several dashboard flows: a confirmation result that
 * opens a credential from the list, completion of the seed key dialog, and
 * Realm transactions on a credential record. Kind 4 notifies a done callback
 * after the transaction; other kinds copy the record into Realm and report
 * the copy.
 */
public final class CredentialDialogHost implements DeleteCredentialsDialog.DialogHost, AddCredentialsDialog.ResultListener, PasswordRepository.OnCompleteListener, AuthenticationActivity.ResultCallback, Realm.Transaction {

    public final Object target;
    public final Object value;
    public final int kind;

    public CredentialDialogHost(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * In this role, target is a PasswordListFragment and value is the Credential to open.
     */
    @Override
    public final void onResult(boolean authenticated) {
        PasswordListFragment fragment = (PasswordListFragment) target;
        Credential credential = (Credential) value;
        Objects.requireNonNull(fragment);
        // Only a true result opens the credential, and false is ignored.
        if (authenticated) {
            // The fragment's actionListener must be a DashboardActivity.FragmentListener,
            // or this cast throws.
            DashboardActivity.FragmentListener listener = (DashboardActivity.FragmentListener) fragment.actionListener;
            listener.onEditClicked(credential);
        }
    }

    @Override
    public final void onComplete() {
        // In this role, target is the dashboard and value is the seed key dialog.
        // DialogDoneRunnable kind 0 shows the "seed key added" message.
        Activity activity = (DashboardActivity) target;
        OtpSeedKeyDialog dialog = (OtpSeedKeyDialog) value;
        Objects.requireNonNull(activity);
        activity.runOnUiThread(new DialogDoneRunnable(activity, dialog, 0));

    }

    @Override
    public final void execute(Realm realm) {
        // In this role, target is a CredentialRecord. Value is a DoneCallback for kind 4 and an
        // EntryCallback for every other kind.
        switch (kind) {
            case 4: {
                CredentialRecord record = (CredentialRecord) target;
                PasswordRepository.DoneCallback doneCallback = (PasswordRepository.DoneCallback) value;
                realm.insertOrUpdate(record);
                // A null done callback is skipped.
                if (doneCallback != null) {
                  doneCallback.onDone() ;
                }
                return;
            }
            default: {
                CredentialRecord record = (CredentialRecord ) target;
                PasswordRepository.EntryCallback entryCallback = (PasswordRepository.EntryCallback) value;
                Objects.requireNonNull(realm);
                // A null record is rejected before the copy with IllegalArgumentException.
                if (record == null) {
                    throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
                }
                realm.copyToRealm(record);
                // The caller receives a Credential built from the record passed in, once the copy
                // call returns.
                entryCallback.onEntry(Credential.fromRecord(record) ) ;
            }
        }
    }
}
