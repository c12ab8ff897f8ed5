/*
 * Shows the settings screen with an enhance-security card and a close icon. Tapping the card, when
 * a listener is set, starts biometric authentication whose results go to SettingsDialogCallback.
 * When biometrics are off, the tap instead opens PinCodeVerifyActivity through pinLauncher. The
 * close icon switches the dashboard's bottom navigation back to the list tab through the listener,
 * cast to DashboardActionListener.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.eldelix.R;
import com.eldelix.activities.DashboardActionListener;
import com.eldelix.activities.PinCodeVerifyActivity;

import app.credentials.dialogs.CallbackDispatcher;
import app.auth.BiometricAuthenticator;
import app.auth.MpmPreferences;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    public interface SettingsListener {
    }

    public CardView enhanceSecurityCard;

    public ImageView closeIcon;

    public MpmPreferences preferences;

    /**
     * This is set from outside; both clicks do nothing while it is null.
     */
    public SettingsListener listener;

    /**
     * Registered at construction, because activity-result launchers must be registered before the
     * fragment starts; its results go to a CallbackDispatcher.
     */
    public final ActivityResultLauncher<Intent> pinLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new CallbackDispatcher(this, 2));

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_settings, container, false);
        enhanceSecurityCard = view.findViewById(R.id.enhanceSecurity);
        // Get all elements from view
        closeIcon = view.findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(this);
        enhanceSecurityCard.setOnClickListener(this);
        // Kept for the isUseBioAuth check made on each card tap.
        preferences = MpmPreferences.getInstance(getContext());
        new BiometricAuthenticator(requireActivity(), "PIN Authentication");
        return view;
    }

    public final void openPinVerify() {
        Intent i = new Intent(requireActivity(), PinCodeVerifyActivity.class);
        // Asks the PIN screen to show its close button.
        i.putExtra("Key_isShowCloseButton", true);
        pinLauncher.launch(i);
    }

    @Override
    public final void onClick(View view) {
        if (view == enhanceSecurityCard) {
            if (listener != null) {
                // The biometric setting is read on each tap, so a change takes effect without
                // recreating the view.
                if (preferences.isUseBioAuth()) {
                    // This same text is what SettingsDialogCallback.onError compares error
                    // messages against.
                    BiometricAuthenticator bioAuth =
                            new BiometricAuthenticator(requireActivity(), "PIN Authentication");
                    bioAuth.listener = new SettingsDialogCallback(this);
                    bioAuth.authenticate();
                } else {
                    // Fall back to PIN verification
                    openPinVerify();
                }
            }
        } else if (view == closeIcon) {
            if(listener != null) {
                ((DashboardActionListener) listener).activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
            }
        }
    }

}
