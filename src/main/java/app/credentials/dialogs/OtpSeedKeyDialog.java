/*
 * Lets the user attach an OTP seed key to a credential and regenerate its code. When a
 * "credentials" argument is present, its website and username are shown and locked, so only the
 * key can be edited. Done copies the three field values into the credential's otpIssuer, otpSecret
 * and otpAccountName fields. It then passes the credential to PasswordRepository.regenerateCode
 * together with a CredentialDialogHost built from the listener's dashboard activity and stored
 * dialog. After regenerateCode this method does not dismiss the dialog itself.
 */
package app.credentials.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.auth.PasswordRepository;

import com.eldelix.R;
import com.eldelix.activities.CredentialDialogHost;
import com.eldelix.activities.RecordDeleteCallback;
import com.eldelix.activities.DashboardActivity;

import java.util.Objects;

import models.Credential;

public class OtpSeedKeyDialog extends DialogFragment implements View.OnClickListener {
    public ImageView closeIcon;
    public Credential credentials;
    public Button doneButton;
    public EditText otpKey;
    public EditText username;
    public EditText website;
    /**
     * Must be a RecordDeleteCallback with a DashboardActivity target and an OtpSeedKeyDialog
     * payload. Without a listener, Done does nothing after validation.
     */
    public OtpSaveListener listener = null;

    public interface OtpSaveListener {
    }

    @Override // androidx.fragment.app.DialogFragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_otp_seed_key_credentials, container, false);
        Bundle bundle = this.getArguments();
        // Without arguments, credentials stays null and the website and username fields remain
        // editable.
        if (bundle != null) {
            this.credentials = bundle.getParcelable("credentials");
        }
        this.closeIcon = view.findViewById(R.id.closeIcon);
        this.closeIcon.setOnClickListener(this);
        this.website = view.findViewById(R.id.website);
        this.username = view.findViewById(R.id.username);
        if (this.credentials != null) {
            this.website.setText(this.credentials.getWebsite());
            // Because the filled fields are disabled, Done writes back the credential's own
            // website and username as otpIssuer and otpAccountName.
            this.website.setEnabled(false);
            this.username.setText(this.credentials.username);
            this.username.setEnabled(false);
        }
        this.otpKey = view.findViewById(R.id.otpKey);
        this.doneButton = view.findViewById(R.id.doneButton);
        this.doneButton.setOnClickListener(this);
        return view;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Full screen width with content height, set in onStart after super.onStart, unlike
            // the fixed 400 dp the other two dialogs apply in onResume.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String message;
        if (view == this.doneButton) {
            String enteredWebsite = this.website.getText().toString();
            String enteredUsername = this.username.getText().toString();
            String enteredOtpKey = this.otpKey.getText().toString();
            // Any empty field leads to a toast, and the credential is left unchanged.
            if (TextUtils.isEmpty(enteredWebsite) || TextUtils.isEmpty(enteredUsername) || TextUtils.isEmpty(enteredOtpKey)) {
                message = "Fields cannot be left empty";
            } else {
                if (!TextUtils.isEmpty(enteredOtpKey)) {
                    if (this.listener != null) {
                        // The credential object is modified in place before regenerateCode
                        // receives it.
                        this.credentials.otpIssuer = enteredWebsite;
                        this.credentials.otpSecret = enteredOtpKey;
                        this.credentials.otpAccountName = enteredUsername;
                        OtpSaveListener otpSaveListener = this.listener;
                        Credential credential = this.credentials;
                        RecordDeleteCallback recordCallback = (RecordDeleteCallback) otpSaveListener;
                        // The listener must be a RecordDeleteCallback whose target is a
                        // DashboardActivity and whose payload is an OtpSeedKeyDialog.
                        DashboardActivity dashboardActivity = (DashboardActivity) recordCallback.target;
                        OtpSeedKeyDialog otpSeedKeyDialog = (OtpSeedKeyDialog) recordCallback.payload;
                        Objects.requireNonNull(dashboardActivity);
                        // Kind 2 selects how CredentialDialogHost handles the result. The dialog
                        // passed is the one stored as the callback's payload, read from the
                        // listener rather than taken from this.
                        PasswordRepository.getInstance().regenerateCode(credential, new CredentialDialogHost(dashboardActivity, otpSeedKeyDialog, 2));
                        return;
                    }
                    return;
                }
                message = "Please add a valid password";
            }
            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any other view, including the disabled text fields, is ignored.
        if (view == this.closeIcon) {
            dismiss();
        }
    }
}
