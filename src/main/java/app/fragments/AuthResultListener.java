/*
 * Deletes a credential and its list row once authentication succeeds, as the callback passed to
 * PasswordListFragment.requestAuthentication from a row's delete action.
 */
package app.fragments;

import com.eldelix.activities.AuthenticationActivity;

import java.util.Objects;

import models.Credential;

public final class AuthResultListener implements AuthenticationActivity.ResultCallback {

    public final PasswordListFragment fragment;
    public final Credential entry;
    public final int position;

    public AuthResultListener(PasswordListFragment fragment, Credential entry, int position) {
        this.fragment = fragment;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public final void onResult(boolean authenticated) {
        // This check runs before the result is looked at, so a missing fragment throws even when
        // authentication failed.
        Objects.requireNonNull(fragment);
        if (authenticated) {
            // The stored entry is deleted first, then the row at the position captured at request
            // time is removed from the adapter; a false result changes nothing.
            entry.delete();
            fragment.adapter.removeAt(position);
        }
    }
}
