package com.eldelix.activities;

import app.auth.PasswordRepository;

import com.eldelix.R;

/**
 * Returns the dashboard to the list and confirms a finished update.
 */
public final class UpdateDoneCallback implements PasswordRepository.DoneCallback {

    public final DashboardActivity activity;

    public UpdateDoneCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * This touches the bottom navigation view directly, so it must be called on the main thread.
     */
    @Override
    public final void onDone() {
        activity.bottomNavigationView.setSelectedItemId(R.id.list_icon);
        activity.showToast("Updated successfully.");
    }
}
