/*
 * Shows a stored credential found for a site, with its password masked, and lets the user send it
 * or close the dialog. The credential arrives as the "credentials" parcelable argument and is kept
 * in a field for the send step. Sending calls DashboardActivity.sendEncryptedCredentials through
 * the SendRequest listener straight away, unless the authenticate-before-login preference is set.
 * In that case an authentication screen is launched, and CallbackDispatcher kind 0 performs the
 * same send once it returns RESULT_OK. The host must set listener before Send is tapped, or the
 * tap does nothing.
 */
package app.credentials.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import app.auth.BiometricAuthenticator;
import app.auth.MpmPreferences;

import com.eldelix.R;
import com.eldelix.activities.AuthenticationActivity;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.SendRequest;

import models.Credential;

public class FoundCredentialsDialog extends DialogFragment implements View.OnClickListener {
    public ImageView closeIcon;
    public Credential credentials;
    public Button sendButton;
    public MpmPreferences preferences;
    public Button cancelButton;
    /**
     * Set by the host after the dialog is created. On send it is cast to SendRequest, so any other
     * SendListener implementation fails there.
     */
    public SendListener listener = null;
    /**
     * Registered in a field initializer so the launcher exists before the fragment reaches the
     * created state, as the Activity Result API requires. Its callback reads credentials and
     * listener back from this instance.
     */
    public final ActivityResultLauncher<Intent> authLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher(this, 0));

    /**
     * Has no methods; both send paths depend on the concrete SendRequest behind it.
     */
    public interface SendListener {
    }

    @Override // androidx.fragment.app.DialogFragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_found_credentials, container, false);
        this.preferences = MpmPreferences.getInstance(getContext());
        new BiometricAuthenticator(requireActivity(), "Cancel");
        TextView websiteText = view.findViewById(R.id.websiteText);
        TextView idText = view.findViewById(R.id.idText);
        TextView passwordText = view.findViewById(R.id.passwordText);
        this.closeIcon = view.findViewById(R.id.closeIcon);
        this.closeIcon.setOnClickListener(this);
        this.sendButton = view.findViewById(R.id.sendButton);
        this.cancelButton = view.findViewById(R.id.cancelButton);
        this.sendButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // Without arguments, the three text views stay blank and credentials stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The bundle must hold a Credential under this key, because the next lines read its
            // website, username and password.
            Credential credential = bundle.getParcelable("credentials");
            this.credentials = credential;
            websiteText.setText(credential.getWebsite());
            idText.setText(this.credentials.username);
            // mask the password with one asterisk per character
            StringBuilder sb = new StringBuilder();
            // Counts down from the password length and appends one asterisk per pass. A
            // 5-character password shows "*****" and an empty one shows nothing, so only the
            // length is revealed.
            int length = this.credentials.password.length();
            while (true) {
                length--;
                if (length < 0) {
                    break;
                }
                sb.append("*");
            }
            passwordText.setText(sb);
        }
        return view;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onResume() {
        super.onResume();
        Dialog dialog = this.getDialog();
        // Both the dialog and its window may be null, in which case the default size is kept.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // A fixed width of 400 dp converted to pixels: at density 2.0 the window is 800 px wide,
        // and the height follows the content.
        int width = (int) (400.0f * getResources().getDisplayMetrics().density);
        this.getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Views other than Send, Cancel and the close icon are ignored.
        if (view != this.sendButton) {
            if (view == this.cancelButton || view == this.closeIcon) {
                dismiss();
                return;
            }
            return;
        }
        // When the preference is on, the send is left to the launcher callback and this method
        // returns without dismissing. When it is off or unset, the credential goes out
        // immediately.
        if (this.preferences.prefs.getBoolean("PREFS_IS_AUTH_BEFORE_LOGIN", false)) {
            Intent intent = new Intent(getContext(), AuthenticationActivity.class);
            // These extras are passed to AuthenticationActivity to configure the authentication
            // screen.
            intent.putExtra("transparent_bg", true);
            intent.putExtra("allow_user_close", true);
            intent.putExtra("auth_method", AuthenticationActivity.AuthMethod.BOTH);
            this.authLauncher.launch(intent);
            return;
        }
        SendListener sendListener = this.listener;
        if (sendListener == null) {
            return;
        }
        Credential credential = this.credentials;
        SendRequest sendRequest = (SendRequest) sendListener;
        // Same call and message as the kind 0 branch of CallbackDispatcher; the dialog closes only
        // after the call returns.
        DashboardActivity.sendEncryptedCredentials(sendRequest.handler.activity, sendRequest.siteInfo, credential, sendRequest.publicKey, sendRequest.mpmType, "Sent successfully !!!");
        dismiss();
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
