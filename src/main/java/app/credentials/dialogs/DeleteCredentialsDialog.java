/*
 * A confirmation dialog that shows a credential from its arguments, with the password masked as
 * one asterisk per character, and deletes the matching stored record on confirm. Delete builds a
 * CredentialRecord from the credential only to get its id, finds the stored record with that id
 * through PasswordRepository's Realm, and removes it in a transaction with a RecordDeleteCallback
 * wrapping a DashboardCallback. Cancel and the close icon only dismiss.
 */
package app.credentials.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eldelix.R;
import com.eldelix.activities.CredentialDialogHost;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.DashboardCallback;
import com.eldelix.activities.RecordDeleteCallback;

import io.realm.RealmQuery;

import app.auth.PasswordRepository;
import models.Credential;
import models.CredentialRecord;

public class DeleteCredentialsDialog extends DialogFragment implements View.OnClickListener{

    public ImageView closeIcon;
    public Button deleteButton, cancelButton;
    /**
     * Read from the "credentials" argument; the delete path uses only the id of the record built
     * from it.
     */
    public Credential credential;
    /**
     * Must be set by the caller before the user taps delete; its target and value supply the
     * activity and dialog for the callback.
     */
    public DialogHost host;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_delete_credentials, container, false);
        TextView websiteText = view.findViewById(R.id.websiteText);
        TextView idText = view.findViewById(R.id.idText);
        TextView passwordText = view.findViewById(R.id.passwordText);
        closeIcon = view.findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.deleteButton);
        cancelButton = view.findViewById(R.id.cancelButton);

        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Bundle bundle = getArguments();
        // When arguments are present, a credential with a non-null password is expected, since
        // getWebsite and length are called on it without checks.
        if(bundle != null){
            credential = bundle.getParcelable("credentials");
            websiteText.setText(credential.getWebsite());
            idText.setText(credential.username);

            // Show one asterisk per password character
            StringBuilder stringBuilder = new StringBuilder();
            int len = credential.password.length();
            // Pre-decrement runs the loop once per character: a password of length 3 passes len
            // values 2, 1 and 0, giving "***", and an empty password gives an empty string.
            while(--len >= 0)
            {
                stringBuilder.append("*");
            }
            passwordText.setText(stringBuilder);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if(dialog != null && dialog.getWindow() != null) {
            // Sized as in the add dialog: 400 dp converted to pixels, for example 1200 px at
            // density 3.0, with height following the content.
            int width = (int) (400 * getResources().getDisplayMetrics().density);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {

        // Delete acts only when host is set. Otherwise the tap does nothing and the dialog
        // stays open.
        if(v == deleteButton && host != null){

            // Assumes host is a CredentialDialogHost holding a DashboardActivity and this
            // dialog type, otherwise a ClassCastException is thrown.
            CredentialDialogHost dialogHost = (CredentialDialogHost) host;
            DashboardActivity activity = (DashboardActivity) dialogHost.target;
            DeleteCredentialsDialog dialog = (DeleteCredentialsDialog) dialogHost.value;
            PasswordRepository repository = PasswordRepository.getInstance();
            CredentialRecord record = Credential.toRecord(credential);
            DashboardCallback callback = new DashboardCallback(activity, dialog);
            // Look the stored record up by id and delete it in a realm transaction
            RealmQuery query = repository.realm.where(CredentialRecord.class);
            // The lookup matches on id alone, so the other fields of the record built from the
            // credential play no part in which record is deleted.
            query.equalTo("id", record.id);
            CredentialRecord storedRecord = (CredentialRecord) query.findFirst();
            // When no stored record has that id, nothing is deleted and the dialog is not
            // dismissed here.
            if (storedRecord != null) {
                repository.realm.executeTransaction(new RecordDeleteCallback(storedRecord, callback));
            }
        } else if(v == cancelButton || v == closeIcon){
            dismiss();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only defers to the superclass; unlike the add dialog, no tab-restore listener is
        // notified.
        super.onDismiss(dialog);
    }

    public interface DialogHost {
    }
}
