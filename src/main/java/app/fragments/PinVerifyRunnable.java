/*
 * A Runnable that opens PIN verification on the settings fragment it reaches through the given
 * SettingsDialogCallback.
 */
package app.fragments;

public final class PinVerifyRunnable implements Runnable {

    public final SettingsDialogCallback settingsCallback;

    @Override
    public final void run() {
        settingsCallback.settingsFragment.openPinVerify();
    }

    public PinVerifyRunnable(SettingsDialogCallback settingsCallback) {
        super();
        this.settingsCallback = settingsCallback;
    }

}
