/*
 * Confirm-dialog callback that runs its stored Runnable when the user confirms. Both kind branches
 * do the same thing, so kind changes nothing, and a null action is skipped.
 */
package com.eldelix.activities;

import app.auth.ConfirmDialogHelper;

public final class RunnableCallback implements ConfirmDialogHelper.ConfirmCallback {

    public final int kind;
    public final Runnable action;

    public RunnableCallback(Runnable action, int kind) {
        this.kind   = kind;
        this.action = action;
    }

    @Override
    public final void onConfirm() {
        switch (kind) {
            case 0: {
                // kind 0: AuthenticationActivity
                Runnable r0 = action;
                if (r0 != null) r0.run();
                break;
            }
            default: {
                // SettingsFragment
                Runnable r1 = action;
                if (r1 != null) r1.run();
                break;
            }
        }
    }
}
