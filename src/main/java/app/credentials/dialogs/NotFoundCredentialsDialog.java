/*
 * Collects website, username and password for a site that has no stored credential, then saves
 * them either as a plain add or as add-then-send. The website field is prefilled with the
 * registrable domain of the "siteDomain" argument and is checked each time it loses focus. Both
 * buttons go through submit, which validates the fields and then calls PasswordRepository.addEntry
 * with a callback that depends on the button, then dismisses the dialog held by the listener. The
 * listener must be a DashboardSaveHandler. The eye icon's Boolean tag tracks whether the password
 * is masked.
 */
package app.credentials.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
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
import app.auth.QrLoginManager;

import com.eldelix.R;
import com.eldelix.activities.ActivityResultDispatcher;
import com.eldelix.activities.DashboardActivity.QrLoginHandler.DashboardSaveHandler;
import com.eldelix.activities.SaveCredentialsCallback;

import com.google.common.net.InternetDomainName;

import java.util.Objects;

public class NotFoundCredentialsDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
    public ImageView closeIcon;
    public ImageView eyeIcon;
    public EditText password;
    public Button sendButton;
    public EditText username;
    public EditText website;
    /**
     * Set by the host. submit casts it to DashboardSaveHandler and dismisses that handler's dialog
     * rather than calling dismiss on this fragment.
     */
    public SaveListener listener = null;
    public Button addButton = null;

    public interface SaveListener {
    }

    @Override // androidx.fragment.app.DialogFragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_not_found_credentials, container, false);
        this.eyeIcon = view.findViewById(R.id.eyeIcon);
        this.eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.eye_on_icon));
        // The tag holds the masked state. It must be a Boolean before the first eye tap, or
        // the unboxing in onClick fails.
        this.eyeIcon.setTag(Boolean.TRUE);
        this.eyeIcon.setOnClickListener(this);
        this.closeIcon = view.findViewById(R.id.closeIcon);
        this.closeIcon.setOnClickListener(this);
        this.website = view.findViewById(R.id.website);
        // When the website field loses focus, onFocusChange validates it. Username and password
        // have no focus listener.
        this.website.setOnFocusChangeListener(this);
        this.username = view.findViewById(R.id.username);
        this.password = view.findViewById(R.id.password);
        this.addButton = view.findViewById(R.id.addButton);
        this.sendButton = view.findViewById(R.id.sendButton);
        this.addButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String siteDomain = bundle.getString("siteDomain");
            if (siteDomain != null) {
                // topPrivateDomain keeps the registrable part below the public suffix, so
                // "login.mail.example.co.uk" becomes "example.co.uk". Guava throws if the string
                // is not a valid domain or has no such part.
                this.website.setText(InternetDomainName.from(siteDomain).topPrivateDomain().toString());
            }
        }
        return view;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onResume() {
        super.onResume();
        Dialog dialog = this.getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // Same fixed 400 dp width as FoundCredentialsDialog, with height following the content.
        int width = (int) (400.0f * getResources().getDisplayMetrics().density);
        this.getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (view == this.closeIcon) {
            dismiss();
            return;
        }
        if (view == this.addButton || view == this.sendButton) {
            // Add and Send differ only in this flag, so both share the same validation.
            submit(view == this.sendButton);
            return;
        }
        if (view == this.eyeIcon) {
            // toggle between hidden and visible password input
            this.eyeIcon.setTag(Boolean.valueOf(!((Boolean) this.eyeIcon.getTag()).booleanValue()));
            if (((Boolean) this.eyeIcon.getTag()).booleanValue()) {
                this.eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.eye_on_icon));
                this.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                this.eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.eye_off_icon));
                this.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Puts the cursor after the last character so that typing continues at the end after
            // the switch.
            this.password.setSelection(this.password.length());
        }
    }

    public final void submit(boolean send) {
        // Clearing focus fires onFocusChange if the website field had it, so that field's own
        // check and toast run before the checks below.
        this.website.clearFocus();
        String enteredWebsite = this.website.getText().toString();
        String enteredUsername = this.username.getText().toString();
        String enteredPassword = this.password.getText().toString();
        String message;
        // All three fields must be non-empty. If any is empty, submit shows a toast and saves
        // nothing.
        if (TextUtils.isEmpty(enteredWebsite) || TextUtils.isEmpty(enteredUsername) || TextUtils.isEmpty(enteredPassword)) {
            toastMessage("Fields cannot be left empty");
            return;
        }
        // Uses the same QrLoginManager.isValidUrl check as onFocusChange, applied here to whatever
        // the field now holds.
        if (!QrLoginManager.isValidUrl(enteredWebsite)) {
            toastMessage("Does not contain valid domain");
            return;
        }
        if (TextUtils.isEmpty(enteredPassword)) {
            message = "Please add a valid password";
        } else {
            SaveListener saveListener = this.listener;
            // With no listener, nothing is saved, the dialog stays open and no message is shown.
            if (saveListener != null) {
                if (send) {
                    DashboardSaveHandler dashboardSaveHandler = (DashboardSaveHandler) saveListener;
                    Objects.requireNonNull(dashboardSaveHandler);
                    // Send path: the callback carries the handler's site domain, site info, public key and
                    // mpmType together with the entered website.
                    PasswordRepository.getInstance().addEntry(enteredWebsite, enteredUsername, enteredPassword, new SaveCredentialsCallback(dashboardSaveHandler, dashboardSaveHandler.siteDomain, enteredWebsite, dashboardSaveHandler.siteInfo, dashboardSaveHandler.publicKey, dashboardSaveHandler.mpmType));
                    // The handler's dialog is dismissed as soon as addEntry returns, without
                    // waiting for its callback.
                    dashboardSaveHandler.dialog.dismiss();
                    return;
                }
                DashboardSaveHandler addHandler = (DashboardSaveHandler) saveListener;
                Objects.requireNonNull(addHandler);
                // In the add path, ActivityResultDispatcher kind 1 receives the save result
                // instead of SaveCredentialsCallback, so no send follows.
                PasswordRepository.getInstance().addEntry(enteredWebsite, enteredUsername, enteredPassword, new ActivityResultDispatcher(addHandler, 1));
                addHandler.dialog.dismiss();
            }
            return;
        }
        toastMessage(message);
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only focus loss is checked; gaining focus does nothing.
        if (hasFocus) {
            return;
        }
        // Views other than the website field are skipped here. An empty field and an invalid
        // domain get different messages, the same two that submit uses.
        if (view == this.website) {
            String enteredWebsite = this.website.getText().toString();
            if (TextUtils.isEmpty(enteredWebsite)) {
                toastMessage("Fields cannot be left empty");
            } else {
                if (QrLoginManager.isValidUrl(enteredWebsite)) {
                    return;
                }
                toastMessage("Does not contain valid domain");
            }
        }
    }

    public final void toastMessage(String message) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
