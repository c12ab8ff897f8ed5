/*
 * Sorts stored credential records alphabetically by host name, case-insensitively, through one
 * shared instance.
 */
package model;

import java.util.Comparator;

import models.Credential;
import models.CredentialRecord;

/**
 * Orders records by their formatted domain, ignoring case.
 */
public final class CredentialComparator implements Comparator<CredentialRecord> {

    public static final CredentialComparator INSTANCE = new CredentialComparator();

    @Override
    public int compare(CredentialRecord first, CredentialRecord second) {
        return Credential.formatName(first.getDomain())
                .compareToIgnoreCase(Credential.formatName(second.getDomain()));
    }
}
