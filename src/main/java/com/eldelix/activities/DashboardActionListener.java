/*
 * Settings listener that only keeps a reference to the dashboard activity it was created with and
 * declares no methods of its own.
 */
package com.eldelix.activities;

import app.fragments.SettingsFragment;

public final class DashboardActionListener implements SettingsFragment.SettingsListener {

    public final DashboardActivity activity;

    public DashboardActionListener(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }
}
