package app.credentials.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.regex.Pattern;

import models.Credential;

/**
 * Collects an OTP seed key for a credential. When a credential is passed in, its website and
 * username are shown and locked.
 */
public class OtpSeedKeyDialog extends DialogFragment implements View.OnClickListener {
    public ImageView closeIcon;
    public Credential credentials;
    public Button doneButton;
    public EditText otpKey;
    public EditText username;
    public EditText website;
    public OtpSaveListener listener = null;

    public interface OtpSaveListener {
    }

    @Override // androidx.fragment.app.DialogFragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.dialog_otp_seed_key_credentials, viewGroup, false);
        Bundle bundle2 = this.getArguments();
        if (bundle2 != null) {
            // Without this argument credentials stays null. A Done with a listener set then throws
            // NullPointerException when the OTP fields are written.
            this.credentials = (Credential) bundle2.getParcelable("credentials");
        }
        this.closeIcon = (ImageView) viewInflate.findViewById(R.id.closeIcon);
        this.closeIcon.setOnClickListener(this);
        this.website = (EditText) viewInflate.findViewById(R.id.website);
        this.username = (EditText) viewInflate.findViewById(R.id.username);
        if (this.credentials != null) {
            this.website.setText(this.credentials.getWebsite());
            // Locked so that the OTP data stays tied to the stored credential's website and
            // username.
            this.website.setEnabled(false);
            this.username.setText(this.credentials.username);
            this.username.setEnabled(false);
        }
        this.otpKey = (EditText) viewInflate.findViewById(R.id.otpKey);
        this.doneButton = (Button) viewInflate.findViewById(R.id.doneButton);
        this.doneButton.setOnClickListener(this);
        return viewInflate;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
            dialog.getWindow().setLayout(-1, -2);
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String str;
        if (view == this.doneButton) {
            String string = this.website.getText().toString();
            String string2 = this.username.getText().toString();
            String string3 = this.otpKey.getText().toString();
            // Any empty field shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(string) || TextUtils.isEmpty(string2) || TextUtils.isEmpty(string3)) {
                str = "Fields cannot be left empty";
            } else {
                Pattern.compile("[a-zA-Z0-9\\!\\@\\#\\$]{8,24}");
                if (!TextUtils.isEmpty(string3)) {
                    if (this.listener != null) {
                        // The OTP fields are written onto the same Credential object that
                        // regenerateCode receives. A null listener leaves it untouched.
                        this.credentials.otpIssuer = string;
                        this.credentials.otpSecret = string3;
                        this.credentials.otpAccountName = string2;
                        OtpSaveListener otpSaveListener = this.listener;
                        Credential credential = this.credentials;
                        RecordDeleteCallback credentialResultListener = (RecordDeleteCallback) otpSaveListener;
                        // The listener must be a CredentialResultListener whose host is a
                        // DashboardActivity and whose dialog is an OtpSeedKeyDialog.
                        DashboardActivity dashboardActivity = (DashboardActivity) credentialResultListener.target;
                        OtpSeedKeyDialog otpSeedKeyDialog = (OtpSeedKeyDialog) credentialResultListener.payload;
                        int i = DashboardActivity.defaultFlag;
                        Objects.requireNonNull(dashboardActivity);
                        // The result goes to CredentialDialogHost kind 2. This dialog does not
                        // dismiss itself here.
                        PasswordRepository.getInstance().regenerateCode(credential, new CredentialDialogHost(dashboardActivity, otpSeedKeyDialog, 2));
                        return;
                    }
                    return;
                }
                str = "Please add a valid password";
            }
            Toast.makeText(requireActivity(), str, 0).show();
            return;
        }
        if (view == this.closeIcon) {
            dismiss();
        }
    }
}
