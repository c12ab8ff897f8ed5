/*
 * A dialog that collects a website, username and password, either to add a credential or, when its
 * arguments carry a "credentials" Parcelable, to edit that credential. The website is checked when
 * its field loses focus and again on submit. On a valid submit in edit mode, the credential's
 * fields are overwritten and a CredentialRecord built from it is written in a Realm transaction
 * through a CredentialDialogHost. In either mode, a caller-set SaveListener then receives the
 * three strings. The rescan and manual-edit buttons hand the current credential to the dashboard
 * activity, the eye icon toggles password masking, and dismissal asks an optional listener to
 * restore the selected tab.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eldelix.R;
import com.eldelix.activities.CredentialDialogHost;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.DashboardMenuListener;
import com.eldelix.activities.QrScanResultCallback;
import com.eldelix.activities.SaveResultCallback;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.auth.PasswordRepository;
import app.auth.QrLoginManager;
import models.Credential;
import models.CredentialRecord;

public class AddCredentialsDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Public so the host can reach the widgets; all are looked up in onCreateView and are null
     * before it runs.
     */
    public EditText websiteInput, usernameInput, passwordInput;
    public Button addButton;
    public LinearLayout otpSetupLayout;
    public Button rescanButton;
    public Button manualEditButton;
    /**
     * Null in add mode. In edit mode it is read from the arguments, and its website, username and
     * password are overwritten on a valid submit before the record is built.
     */
    public Credential credential;
    /**
     * Set by the caller; called after every submit that passes validation, in add and edit mode
     * alike, after any edit-mode Realm write has been started.
     */
    public SaveListener saveListener;
    /**
     * Read only on submit in edit mode. It is cast to CredentialDialogHost, whose target must be
     * the DashboardActivity and whose value must be this dialog type. When it is null, no record
     * is written.
     */
    public ResultListener host;
    public ImageView closeIcon, passwordToggleIcon;
    public TextView infoText;
    /**
     * Cast to DashboardMenuListener to reach the activity for the rescan and manual-edit buttons;
     * while it is null those buttons do nothing.
     */
    public ActionCallback dashboardCallback;

    /**
     * Optional; when set, onDismiss calls it after the dialog closes.
     */
    public QrScanResultCallback dismissListener = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Known domain extensions; the list is built here but not consulted afterwards
        List<String> allowedExtensions = new ArrayList<>(Arrays.asList("ac", "academy", "accountant", "accountants", "adult", "agency", "airforce"
                , "am", "amsterdam", "apartments", "app", "archi", "army", "art", "asia", "associates", "at", "attorney", "au", "at", "auction",
                "auto", "autos", "baby", "band", "bar", "barcelona", "bargains", "basketball", "bayern", "be", "beauty", "beer", "berlin", "best", "bet", "bid",
                "bike", "bingo", "bio", "bingo", "biz", "biz.pl", "black", "blog", "blue", "boats", "boston", "boutique", "broker", "build", "builders", "business",
                "buzz", "bz", "ca", "cab", "cafe", "camera", "camp", "capital", "car", "cards", "care", "careers", "cars", "casa", "cash", "casino", "catering",
                "cc", "center", "ceo", "ch", "charity", "chat", "cheap", "church", "city", "cl", "claims", "cleaning", "clinic", "clothing", "cloud", "club",
                "cn", "co", "co.in", "co.jp", "co.kr", "co.nz", "co.uk", "co.za", "coach", "codes", "coffee", "college", "com", "com.ag", "com.au", "com.br",
                "com.bz", "com.cn", "com.co", "com.es", "com.ky", "com.mx", "com.pe", "com.ph", "com.pl", "com.ru", "com.tw", "community", "company", "computer",
                "condos", "construction", "consulting", "contact", "contractors", "cooking", "cool", "country", "coupons", "courses", "credit", "creditcard",
                "cricket", "cruises", "cymru", "cz", "dance", "date", "dating", "de", "deals", "degree", "delivery", "democrat", "dental", "dentist", "design",
                "dev", "diamonds", "digital", "direct", "directory", "discount", "dk", "doctor", "dog", "domains", "download", "earth", "education", "email",
                "energy", "engineer", "engineering", "enterprises", "equipment", "es", "estate", "eu", "events", "exchange", "expert", "exposed", "express",
                "fail", "faith", "family", "fan", "fans", "farm", "fashion", "film", "finance", "financial", "firm.in", "fish", "fishing", "fit", "fitness",
                "flights", "florist", "fm", "football", "forsale", "foundation", "fr", "fun", "fund", "furniture", "futbol", "fyi", "gallery", "games", "garden",
                "gay", "gen.in", "gg", "gifts", "gives", "giving", "glass", "global", "gmbh", "gold", "golf", "graphics", "gratis", "green", "gripe",
                "group", "gs", "guide", "guru", "hair", "haus", "health", "healthcare", "hockey", "holdings", "holiday", "homes", "horse", "hospital",
                "host", "house", "idv.tw", "immo", "immobilien", "in", "inc", "ind.in", "industries", "info", "info.pl", "ink", "institute", "insure", "international",
                "investments", "io", "irish", "ist", "istanbul", "it", "jetzt", "jewelry", "jobs", "jp", "kaufen", "kids", "kim", "kitchen", "kiwi", "kr", "ky",
                "la", "land", "lat", "law", "lawyer", "lease", "legal", "lgbt", "life", "lighting", "limited", "limo", "live", "llc", "llp", "loan", "loans",
                "london", "love", "ltd", "ltda", "luxury", "maison", "makeup", "management", "market", "marketing", "mba", "me", "me.uk", "media",
                "melbourne", "memorial", "men", "menu", "miami", "mobi", "moda", "moe", "money", "monster", "mortgage", "motorcycles", "movie", "ms",
                "music", "mx", "nagoya", "name", "navy", "ne.kr", "net", "net.ag", "net.au", "net.br", "net.bz", "net.cn", "net.co", "net.in", "net.ky", "net.nz",
                "net.pe", "net.ph", "net.pl", "net.ru", "network", "news", "ninja", "nl", "no", "nom.co", "nom.es", "nom.pe", "nrw", "nyc", "okinawa",
                "one", "onl", "online", "org", "org.ag", "org.au", "org.cn", "org.es", "org.in", "org.ky", "org.nz", "org.pe", "org.ph", "org.pl", "org.ru", "org.uk",
                "organic", "page", "paris", "partners", "parts", "party", "pe", "pet", "ph", "photography", "photos", "pictures", "pink", "pizza", "pl", "place",
                "plus", "poker", "porn", "press", "pro", "productions", "promo", "properties", "protection", "pub", "pw", "quebec", "quest", "racing", "re.kr",
                "realestate", "recipes", "red", "rehab", "reise", "reisen", "rent", "rentals", "repair", "report", "republican", "rest", "restaurant", "review",
                "reviews", "rich", "rip", "rocks", "rodeo", "rugby", "run", "ryukyu", "sale", "salon", "sarl", "school", "schule", "science", "se", "security", "services", "sex", "sg", "sh"
                , "shiksha", "shoes", "shop", "shopping", "show", "singles", "site", "ski", "skin", "soccer", "social", "software", "solar", "solutions", "space", "storage", "store",
                "stream", "studio", "study", "style", "supplies", "supply", "support", "surf", "surgery", "sydney", "systems", "tax", "taxi", "team", "tech",
                "technology", "tel", "tennis", "theater", "theatre", "tickets", "tienda", "tips", "tires", "today", "tokyo", "tools", "tours", "town", "toys", "trade", "trading", "training",
                "travel", "tube", "tv", "tw", "uk", "university", "uno", "us", "vacations", "vc", "vegas", "ventures", "vet", "viajes", "video", "villas", "vin", "vip", "vision",
                "vodka", "vote", "voto", "voyage", "wales", "watch", "web", "webcam", "website", "wedding", "wiki", "win", "wine", "work", "works", "world", "ws", "wtf", "xxx", "xyz", "yachts", "yoga", "yokohama", "zone", "移动"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the DialogFragment places the view
        // in its own window.
        View view = inflater.inflate(R.layout.dialog_add_credentials, container, false);

        infoText = view.findViewById(R.id.addCredentialInformation);

        // The tag must always hold a Boolean, because onClick casts it without a check. It starts
        // at TRUE, as the password starts masked, so the first tap sets it to FALSE, which shows it.
        passwordToggleIcon = view.findViewById(R.id.eyeIcon);
        passwordToggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.eye_on_icon));
        passwordToggleIcon.setTag(Boolean.TRUE);
        passwordToggleIcon.setOnClickListener(this);

        closeIcon = view.findViewById(R.id.add_credentials_close);
        closeIcon.setOnClickListener(this);

        websiteInput = view.findViewById(R.id.website);
        websiteInput.setOnFocusChangeListener(this);

        usernameInput = view.findViewById(R.id.username);
        passwordInput = view.findViewById(R.id.password);
        addButton = view.findViewById(R.id.addButton);

        rescanButton = view.findViewById(R.id.rescan_qr_code);
        rescanButton.setOnClickListener(this);

        manualEditButton = view.findViewById(R.id.seed_key_manual_edit);
        manualEditButton.setOnClickListener(this);

        // Hidden by default. It is shown only for an edited credential.
        otpSetupLayout = view.findViewById(R.id.afterOTPSetupLayout);
        otpSetupLayout.setVisibility(View.GONE);

        // Without arguments or a "credentials" entry, the dialog stays in add mode: empty fields,
        // default button label, and the OTP layout hidden.
        Bundle bundle = getArguments();
        if(bundle != null) {

            credential = bundle.getParcelable("credentials");

            if(credential != null) {

                websiteInput.setText(credential.getWebsite());
                usernameInput.setText(credential.username);
                passwordInput.setText(credential.password);

                addButton.setText("Edit");

                infoText.setText("Please edit your credential information.");

                // Copies the username as it is when the dialog opens, so the credential later
                // passed to the rescan or seed screens already carries an OTP account name, even
                // if the user edits the username field.
                credential.otpAccountName = credential.username;
                otpSetupLayout.setVisibility(View.VISIBLE);
            }
        }

        addButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing happens here because the dialog window exists once the dialog is shown. The width
        // is 400 dp in pixels, for example 800 px at density 2.0. The height follows the content.
        Dialog dialog = getDialog();
        if(dialog != null && dialog.getWindow() != null) {
            int width = (int) (400 * getResources().getDisplayMetrics().density);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {

        if(v == closeIcon) {
            dismiss();
        } else if(v == addButton) {
            // If the website field has focus, clearing it fires onFocusChange, whose checks can
            // show the same toast as the checks just below.
            websiteInput.clearFocus();
            String website = websiteInput.getText().toString();
            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();

            // Checks run in order and stop at the first failure: any empty field first, then the
            // website must pass QrLoginManager.isValidUrl. Username and password get no format
            // check.
            if(TextUtils.isEmpty(website) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showToast("Fields cannot be left empty");
                return;
            } else if(!QrLoginManager.isValidUrl(website)) {
                showToast("Does not contain valid domain");
                return;
            } else {
                if(TextUtils.isEmpty(password)) {
                    showToast("Please add a valid password");
                    return;
                }
            }
            // The edit write needs both credential and host. In add mode nothing is stored here,
            // and only saveListener sees the values.
            if(credential != null && host != null) {
                // Overwritten before toRecord so the stored record carries the edited values
                // rather than the ones the dialog opened with.
                credential.website = website;
                credential.username = username;
                credential.password = password;

                CredentialDialogHost dialogHost = (CredentialDialogHost) host;
                DashboardActivity activity = (DashboardActivity) dialogHost.target;
                AddCredentialsDialog dialog = (AddCredentialsDialog) dialogHost.value;
                PasswordRepository.getInstance();
                CredentialRecord record = Credential.toRecord(credential);
                // The callback is bound to the activity and dialog taken from the host, not to
                // this instance directly.
                SaveResultCallback callback = new SaveResultCallback(activity, dialog);
                // Store the edited record in a realm transaction
                Realm.getDefaultInstance().executeTransaction(new CredentialDialogHost(record, callback, 4));
            }

            // Runs after the edit-mode branch, so in edit mode the listener also fires once the
            // transaction call has returned.
            if(saveListener != null) {
                saveListener.onSave(website, username, password);
            }
        } else if(v == rescanButton) {

            // Passes OTP mode 2 (store the rescanned seed) and the current credential, which is null in add mode.
            if(dashboardCallback != null) {
                ((DashboardMenuListener)dashboardCallback).activity.startScanActivity(2, credential);
            }
        }
        else if(v == manualEditButton) {

            // Opens the activity's seed dialog with the current credential, which is null in add
            // mode; does nothing while dashboardCallback is null.
            if(dashboardCallback != null) {
                ((DashboardMenuListener)dashboardCallback).activity.showOtpSeedDialog(credential);
            }
        } else if(v == passwordToggleIcon) {

            // Flips the Boolean tag. TRUE means masked, shown with the eye_on icon and password
            // input type. FALSE means visible, shown with the eye_off icon and visible-password
            // type. Starting from TRUE, one tap gives FALSE and reveals the text.
            passwordToggleIcon.setTag(!((Boolean) passwordToggleIcon.getTag()));
            if((Boolean) passwordToggleIcon.getTag()) {
                passwordToggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.eye_on_icon));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordToggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.eye_off_icon));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Puts the cursor back at the end of the text after the input type changes.
            passwordInput.setSelection(passwordInput.length());
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A null listener is skipped, so a dialog shown without one closes with no further effect.
        if (dismissListener != null) {
            dismissListener.restoreSelectedTab();
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only when the website field loses focus. It shows a toast but neither blocks the
        // focus change nor alters the text, so submit repeats the same checks.
        if(!hasFocus && v == websiteInput)
        {
            String website = websiteInput.getText().toString();

            if(TextUtils.isEmpty(website))
            {
                showToast("Fields cannot be left empty");
            }
            else if(!QrLoginManager.isValidUrl(website))
            {
                showToast("Does not contain valid domain");
            }
        }
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so toasts
     * work only while the dialog is attached.
     */
    public void showToast(String toastMessage) {
        Toast.makeText(requireActivity(), toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Declares no methods; the rescan and manual-edit handlers cast it to DashboardMenuListener to
     * reach the activity.
     */
    public interface ActionCallback {
    }
    /**
     * Receives the three field values after a submit passes validation.
     */
    public interface SaveListener {
        void onSave(String website, String username, String password);
    }
    /**
     * Declares no methods; the edit save path casts it to CredentialDialogHost.
     */
    public interface ResultListener {
    }
}
