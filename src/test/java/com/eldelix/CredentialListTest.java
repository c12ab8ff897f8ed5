/*
 * Tests the dashboard's credential list end to end under Robolectric. Records are written straight
 * into Realm, the dashboard is built, and the tests act on PasswordListFragment and its dialogs
 * found by fragment tag. They then check the adapter's titles, the toasts and the stored records.
 * Tests that need a PIN store it in preferences first. They then launch PinCodeVerifyActivity
 * through startForResult, type the PIN and return the result to the dashboard.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.PinCodeVerifyActivity;

import app.credentials.dialogs.AddCredentialsDialog;
import app.credentials.dialogs.DeleteCredentialsDialog;
import app.fragments.PasswordListFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import models.Credential;
import models.CredentialRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-6: the credential list, add, edit and delete, from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class CredentialListTest extends AppTest {

    static void store(long id, String website, String username, String password) {
        CredentialRecord record = new CredentialRecord();
        record.id = id;
        record.domain = website;
        record.name = username;
        record.email = password;
        // Seeds records without going through the add flow, using the same column mapping as
        // Credential.toRecord.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(record));
    }

    static CredentialRecord stored(long id) {
        return Realm.getDefaultInstance().where(CredentialRecord.class).equalTo("id", id).findFirst();
    }

    static DashboardActivity dashboard() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Lets fragment transactions and posts queued during setup run before anything is looked
        // up.
        idle(0);
        return activity;
    }

    static PasswordListFragment list(DashboardActivity activity) {
        idle(0);
        return (PasswordListFragment) activity.getSupportFragmentManager().findFragmentByTag("LIST_FRAGMENT_TAG");
    }

    static List<String> titles(PasswordListFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (Credential item : fragment.adapter.items) {
            // Header entries become "<header>" so tests can check where the header sits among the
            // titles.
            titles.add(item.isHeader ? "<header>" : item.getTitle());
        }
        return titles;
    }

    static <T extends Fragment> T dialog(DashboardActivity activity, String tag) {
        idle(0);
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    static View row(PasswordListFragment fragment, int position) {
        RecyclerView recycler = fragment.fastScrollList;
        // A RecyclerView creates no children until it is measured and laid out; 480x800 leaves
        // room for the few rows these tests use. A position outside the laid-out rows has no
        // holder, and reading itemView then throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listIsSortedWithDigitsLastAndSearchFiltersByTitle() {
        store(1, "https://zeta.com", "zed", "zetapass1");
        store(2, "1pass.net", "bob", "hunter22");
        store(3, "example.com", "alice", "secret12");
        PasswordListFragment fragment = list(dashboard());
        assertEquals(List.of("example.com", "<header>", "zeta.com", "1pass.net"), titles(fragment));
        // The count reads shown/total, here 3 of 3 with no filter.
        assertEquals("Total: 3/3", fragment.totalText.getText().toString());

        fragment.searchInput.setText("exa");
        // "exa" matches one entry. The header stays in the list, but headerVisible turns false so
        // the adapter collapses it, and the count drops to 1/3.
        assertEquals(List.of("example.com", "<header>"), titles(fragment));
        assertFalse(fragment.adapter.headerVisible);
        assertEquals("Total: 1/3", fragment.totalText.getText().toString());
        assertEquals(View.VISIBLE, fragment.clearIcon.getVisibility());

        // Clearing restores the full list and count and hides the clear icon again.
        fragment.clearIcon.performClick();
        assertEquals(View.GONE, fragment.clearIcon.getVisibility());
        assertEquals("Total: 3/3", fragment.totalText.getText().toString());
    }

    @Test
    public void addRefusesEmptyFieldsAndInvalidDomainsThenSavesWithNextId() throws Exception {
        // With id 41 already stored, the new entry is expected under id 42.
        store(41, "zeta.com", "zed", "zetapass1");
        DashboardActivity activity = dashboard();
        list(activity).addIcon.performClick();
        AddCredentialsDialog add = dialog(activity, "ADD_CREDENTIALS_TAG");
        add.websiteInput.setText("example.com");
        add.usernameInput.setText("alice");
        // The password is still empty here, so this click hits the empty-field check.
        add.addButton.performClick();
        assertEquals("Fields cannot be left empty", ShadowToast.getTextOfLatestToast());

        add.websiteInput.setText("not a site");
        add.passwordInput.setText("secret12");
        add.addButton.performClick();
        assertEquals("Does not contain valid domain", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt saved anything.
        assertNull(stored(42));

        add.websiteInput.setText("example.com");
        add.addButton.performClick();
        // The save finishes asynchronously, so the test waits for the toast before reading the
        // record.
        assertTrue(await(() -> "Credentials saved successfully.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("secret12", stored(42).email);
        // The new entry sorts first, with the header after it.
        assertEquals(List.of("example.com", "<header>", "zeta.com"), titles(list(activity)));
    }

    @Test
    public void addTabSavesThroughItsOwnDialog() throws Exception {
        DashboardActivity activity = dashboard();
        // Selecting the bottom-bar add item opens the same dialog tag. With an empty store the
        // first id is 1.
        activity.bottomNavigationView.setSelectedItemId(R.id.add_icon);
        AddCredentialsDialog add = dialog(activity, "ADD_CREDENTIALS_TAG");
        add.websiteInput.setText("1pass.net");
        add.usernameInput.setText("bob");
        add.passwordInput.setText("hunter22");
        add.addButton.performClick();
        assertTrue(await(() -> "Credentials saved successfully.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("bob", stored(1).name);
    }

    @Test
    public void rowOpensEditDialogAndSavesTheChange() {
        store(1, "example.com", "alice", "secret12");
        DashboardActivity activity = dashboard();
        // Position 0 is the only credential row; the header follows it.
        row(list(activity), 0).performClick();
        AddCredentialsDialog edit = dialog(activity, "ADD_CREDENTIALS_TAG");
        assertEquals("example.com", edit.websiteInput.getText().toString());
        // Editing reuses AddCredentialsDialog, prefilled, with its button relabelled.
        assertEquals("Edit", edit.addButton.getText().toString());
        edit.passwordInput.setText("newSecret9");
        edit.addButton.performClick();
        idle(0);
        assertEquals("Credentials updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("newSecret9", stored(1).email);
    }

    @Test
    public void editAsksForThePinWhenAuthBeforeEditIsOn() {
        store(1, "example.com", "alice", "secret12");
        // commit writes the preferences synchronously, so the dashboard reads them when it starts.
        prefs().prefs.edit().putBoolean("PREFS_IS_AUTH_BEFORE_EDIT_CREDENTIAL", true)
            .putString("PREFS_PIN_CODE_DATA", "1234").commit();
        DashboardActivity activity = dashboard();
        row(list(activity), 0).performClick();
        // With auth before edit on, the tap starts the PIN check instead of the dialog; the dialog
        // appears only after a correct PIN comes back.
        assertNull(dialog(activity, "ADD_CREDENTIALS_TAG"));
        PinCodeVerifyActivity pin = startForResult(activity, PinCodeVerifyActivity.class).get();
        typePin(pin, "1234");
        returnResult(activity, pin);
        AddCredentialsDialog edit = dialog(activity, "ADD_CREDENTIALS_TAG");
        assertEquals("alice", edit.usernameInput.getText().toString());
    }

    @Test
    public void deleteDialogMasksThePasswordAndDeletes() {
        store(1, "example.com", "alice", "secret12");
        store(2, "1pass.net", "bob", "hunter22");
        DashboardActivity activity = dashboard();
        // Position 2 is 1pass.net, which comes after example.com and the header.
        row(list(activity), 2).performLongClick();
        DeleteCredentialsDialog delete = dialog(activity, "DELETE_CREDENTIALS_TAG");
        TextView password = delete.getView().findViewById(R.id.passwordText);
        // The dialog shows asterisks in place of hunter22.
        assertEquals("********", password.getText().toString());
        delete.deleteButton.performClick();
        idle(0);
        assertEquals("Credentials deleted successfully.", ShadowToast.getTextOfLatestToast());
        // Only the long-pressed record is removed.
        assertNull(stored(2));
        assertNotNull(stored(1));
    }

    @Test
    public void deleteIconDeletesAfterThePin() {
        store(1, "example.com", "alice", "secret12");
        store(2, "1pass.net", "bob", "hunter22");
        prefs().prefs.edit().putString("PREFS_PIN_CODE_DATA", "1234").commit();
        DashboardActivity activity = dashboard();
        PasswordListFragment fragment = list(activity);
        // With a PIN stored, the delete icon leads to PIN verification before anything is removed.
        row(fragment, 2).findViewById(R.id.itemDelete).performClick();
        PinCodeVerifyActivity pin = startForResult(activity, PinCodeVerifyActivity.class).get();
        typePin(pin, "1234");
        returnResult(activity, pin);
        assertNull(stored(2));
        // The fragment removes the row from its existing list, leaving example.com and the header.
        assertEquals(List.of("example.com", "<header>"), titles(fragment));
    }
}
