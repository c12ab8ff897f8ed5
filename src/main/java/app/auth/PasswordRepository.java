package app.auth;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.eldelix.activities.CredentialDialogHost;

import model.CredentialComparator;
import models.Credential;
import models.CredentialRecord;

/**
 * Helper class with password repository supporting functions.
 */
public final class PasswordRepository {

  //*******************************************************************
  //***                      Callback classes
  //*******************************************************************

  public interface DoneCallback {

    void onDone();
  }

  public interface EntryCallback {

    void onEntry(Credential password);
  }

  public interface EntryData { }

  public interface OnCompleteListener {

    void onComplete();
  }

  /**
   * Created once, on first use. Realm instances belong to the thread that opened them, so this
   * instance's realm is tied to the thread of the first getInstance call.
   */
  public static PasswordRepository instance = null;

  // Database.
  public final Realm  realm = Realm.getDefaultInstance();

  public static PasswordRepository getInstance() {
    if (PasswordRepository.instance == null) {
      PasswordRepository.instance = new PasswordRepository();
    }

    return PasswordRepository.instance;
  }

  /**
   * Get all password entries from the database.
   *
   * @return List of entries descriptions.
   */
  public final List<Credential> getAllEntries() {
    // Get all records from database.
    final RealmResults<CredentialRecord> entries =
        this.realm
            .where(CredentialRecord.class)
            .findAll();

    // Make copy of them.
    final List<CredentialRecord> copy =
        this.realm
            .copyFromRealm(entries);

    // Sort them.
    final List<Credential> entryDataList = new ArrayList<>();

    // With an empty database, this returns an empty list.
    if (copy.size() > 0) {
      // Sort entries...
      Collections.sort(copy, CredentialComparator.INSTANCE);

      // Entries whose formatted domain starts with a digit go after all others, and each group
      // keeps the comparator order. For example, "1pass" comes after "zeta".
      final List<CredentialRecord> digits = new ArrayList<>();
      final List<CredentialRecord> letters = new ArrayList<>();

      for (final CredentialRecord entry : copy) {
        // Group them in letters and digits.
        if (Character.isDigit(Credential.formatName(entry.getDomain())
            .charAt(0))) {
          digits.add(entry);
        } else {
          letters.add(entry);
        }
      }

      // Add sorted digit entries to list of entries (after letters).
      letters.addAll(digits);

      for (final CredentialRecord entry : letters) {
        // Pass results to view.
        entryDataList.add(Credential.fromRecord(entry));
      }
    }

    return entryDataList;
  }

  /**
   * Add entry data.
   *
   * @param domain String with entry domain.
   * @param name String with entry name.
   * @param email String with entry email.
   * @param entryCallback . Callback object.
   */
  public final void addEntry(final String domain, final String name,
      final String email, final EntryCallback entryCallback) {
    // Create new entry id.
    final CredentialRecord newEntry = new CredentialRecord();

    final RealmQuery<CredentialRecord> query = this.realm.where(CredentialRecord.class);
    // max("id") is null on an empty table, so the first id is 1. Otherwise the new id is max + 1;
    // for example, 41 gives 42.
    final Number number = query.max("id");

    // Set new entry id.
    newEntry.id = (number == null) ? 1L : (number.intValue() + 1);

    // Set new entry values.
    newEntry.name = name;
    newEntry.domain = domain;
    newEntry.email = email;

    // The insert runs asynchronously, so addEntry returns before the record is stored.
    this.realm.executeTransactionAsync(new CredentialDialogHost(newEntry, entryCallback, 5));
  }

  /**
   * Save credential data on database.
   */
  public final void regenerateCode(final Credential credential, final OnCompleteListener listener) {
    final RealmQuery<CredentialRecord> query = this.realm.where(CredentialRecord.class);
    query.equalTo("id", credential.id);
    final CredentialRecord record = query.findFirst();

    // If no record has the credential's id, nothing is written and listener is never called.
    if (record != null) {
      this.realm.executeTransaction(new TotpRealmTransaction(record, credential, listener));
    }
  }
}
