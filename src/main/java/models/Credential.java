/*
 * Holds a credential in plain fields for the screens and converts it to and from the stored
 * CredentialRecord and across Parcels. fromRecord and toRecord map fields by hand under other
 * names (website to domain, username to name, password to email) and turn otpEnabled into otpState
 * 1 or 0. The domain, title and website name are all derived from website through formatName.
 * delete removes the matching record by id inside a Realm transaction.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.Realm;

/**
 * A credential as the screens use it; a header row of the list is a Credential too.
 */
public class Credential implements Parcelable {

    public long id;
    public String website;
    public String username;
    public String password;
    public boolean otpEnabled;
    public String otpSecret;
    public String otpIssuer;
    public String otpAccountName;
    public String label;
    public String otpCode;
    public boolean isHeader;

    public Credential() {
    }

    public Credential(boolean isHeader) {
        this.isHeader = isHeader;
    }

    /** The host of a website address: no scheme, "www.", port or path. */
    public static String formatName(String website) {
        String name = website.trim().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
        int end = name.length();
        for (char stop : new char[] {'/', '?', '#', ':'}) {
            int index = name.indexOf(stop);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        name = name.substring(0, end);
        return name.startsWith("www.") ? name.substring(4) : name;
    }

    public String getWebsite() {
        return website;
    }

    public String getDomain() {
        return formatName(website);
    }

    public String getTitle() {
        return getDomain();
    }

    /** The first label of the domain, e.g. "example" for example.com. */
    public String getWebsiteName() {
        String domain = getDomain();
        int dot = domain.indexOf('.');
        // dot > 0 leaves a domain with no dot, or one starting with a dot, unchanged:
        // "example.com" gives "example", "localhost" gives "localhost".
        return dot > 0 ? domain.substring(0, dot) : domain;
    }

    /** Removes the stored record with this credential's id. */
    public void delete() {
        // The record is looked up inside the transaction, so if it is already gone nothing is
        // deleted and nothing fails.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            CredentialRecord record = realm.where(CredentialRecord.class).equalTo("id", id).findFirst();
            if (record != null) {
                record.deleteFromRealm();
            }
        });
    }

    public static Credential fromRecord(CredentialRecord record) {
        Credential credential = new Credential();
        credential.id = record.id;
        credential.website = record.domain;
        credential.username = record.name;
        credential.password = record.email;
        // Any otpState other than 1 reads as disabled.
        credential.otpEnabled = record.otpState == 1;
        credential.otpSecret = record.otpSecret;
        credential.otpIssuer = record.issuer;
        credential.otpAccountName = record.account;
        credential.label = record.label;
        credential.otpCode = record.otpCode;
        return credential;
    }

    /**
     * isHeader has no column and is dropped, so a header row does not survive a round trip through
     * storage.
     */
    public static CredentialRecord toRecord(Credential credential) {
        CredentialRecord record = new CredentialRecord();
        record.id = credential.id;
        record.domain = credential.website;
        record.name = credential.username;
        record.email = credential.password;
        record.otpState = credential.otpEnabled ? 1 : 0;
        record.otpSecret = credential.otpSecret;
        record.issuer = credential.otpIssuer;
        record.account = credential.otpAccountName;
        record.label = credential.label;
        record.otpCode = credential.otpCode;
        return record;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added to
     * both in the same position.
     */
    protected Credential(Parcel in) {
        id = in.readLong();
        website = in.readString();
        username = in.readString();
        password = in.readString();
        otpEnabled = in.readInt() != 0;
        otpSecret = in.readString();
        otpIssuer = in.readString();
        otpAccountName = in.readString();
        label = in.readString();
        otpCode = in.readString();
        isHeader = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(website);
        out.writeString(username);
        out.writeString(password);
        out.writeInt(otpEnabled ? 1 : 0);
        out.writeString(otpSecret);
        out.writeString(otpIssuer);
        out.writeString(otpAccountName);
        out.writeString(label);
        out.writeString(otpCode);
        out.writeInt(isHeader ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in);
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
