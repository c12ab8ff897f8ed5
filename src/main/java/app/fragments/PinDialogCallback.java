/*
 * Receives biometric outcomes for PasswordListFragment: success goes to the fragment's pending
 * authCallback, and an error either switches to PIN verification or is shown in a confirm dialog.
 */
package app.fragments;

import androidx.fragment.app.Fragment;

import com.eldelix.R;
import com.eldelix.activities.SplashRunnable;
import com.eldelix.activities.AuthenticationActivity;

import app.credentials.dialogs.CallbackDispatcher;
import app.auth.BiometricAuthenticator;
import app.auth.ConfirmDialogHelper;

public final class PinDialogCallback implements BiometricAuthenticator.AuthCallback {

    public final PasswordListFragment listFragment;

    @Override
    public final void onSuccess() {
        // authCallback is set by requestAuthentication; if none is pending, the success is
        // dropped.
        AuthenticationActivity.ResultCallback callback = listFragment.authCallback;
        if (callback != null) {
            callback.onResult(true);
        }

    }

    /**
     * A failed attempt is ignored and leaves authCallback unchanged.
     */
    @Override
    public final void onFailure() {
    }

    @Override
    public final void onError(String message) {
        // This is the same title text the fragment gives BiometricAuthenticator, and a message
        // equal to it opens PIN verification instead of a dialog.
        if (message.equals("PIN Authentication")) {
            listFragment.openPinVerify();
        } else {
            Fragment fragment = listFragment;
            SplashRunnable action = new SplashRunnable(this, 3);
            ConfirmDialogHelper.showConfirmDialog(fragment.getContext(), message, fragment.getString(R.string.popup_button_ok),
                    new CallbackDispatcher(action, 1));
        }

    }

    public PinDialogCallback(PasswordListFragment listFragment) {
        super();
        this.listFragment = listFragment;
    }

}
