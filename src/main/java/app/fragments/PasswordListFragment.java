/*
 * Shows the saved credentials in a fast-scroll list with a search box, a total counter and add,
 * scan and clear icons. Both onResume and the search watcher reload every entry from
 * PasswordRepository, pass it through insertSearchHeader and give the result to the adapter. Edit
 * and delete actions on rows go through requestAuthentication, which stores the pending callback
 * in authCallback and then starts biometric or PIN verification; PinDialogCallback later reads
 * authCallback to report success. Add and scan clicks go to actionListener, which is cast to
 * DashboardActivity.FragmentListener.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.eldelix.R;
import com.eldelix.activities.ActivityResultDispatcher;
import com.eldelix.activities.AuthenticationActivity;
import com.eldelix.activities.DashboardActivity;
import com.eldelix.activities.DashboardActivity.FragmentListener;
import com.eldelix.activities.CredentialDialogHost;
import app.credentials.dialogs.DeleteCredentialsDialog;
import com.eldelix.activities.PinCodeVerifyActivity;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapters.PasswordAdapter;
import app.auth.BiometricAuthenticator;
import app.auth.ItemSpacingDecoration;
import app.auth.MpmPreferences;
import app.auth.PasswordRepository;
import models.Credential;

public class PasswordListFragment extends Fragment implements View.OnClickListener, PasswordAdapter.ItemClickListener {

    public interface ActionListener {
    }

    public PasswordAdapter adapter;

    public ArrayList passwords;

    public EditText searchInput;

    public IndexFastScrollRecyclerView fastScrollList;

    public ImageView clearIcon;

    public ImageView addIcon;

    public ImageView scanIcon;

    public TextView totalText;

    /**
     * This is cast to FragmentListener at each use; the add, scan and plain edit actions are
     * skipped while it is null.
     */
    public ActionListener actionListener;

    /**
     * Holds only the latest pending authentication handler; a new request replaces one that has
     * not been answered yet.
     */
    public AuthenticationActivity.ResultCallback authCallback = null;

    public MpmPreferences preferences;

    public View rootView;

    /**
     * Registered while the fragment is constructed, because activity-result launchers must be
     * registered before the fragment is started; openPinVerify launches through it.
     */
    public final ActivityResultLauncher<Intent> pinLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultDispatcher(this, 6));

    public final class SearchTextWatcher implements TextWatcher {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public final void afterTextChanged(Editable s) {
            // The clear icon shows only while the box holds text.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.GONE);
            }
            String query = s.toString();
            // Reload all entries on every change of the search text
            passwords = (ArrayList<Credential>) PasswordRepository
                    .getInstance()
                    .getAllEntries();
            // Matching is a case-insensitive substring test on the title, so the query "ma" keeps
            // a title such as "Gmail" and drops "Bank".
            List<Credential> filteredList = new ArrayList<>();
            // An empty query shows every entry
            adapter.headerVisible = false;
            if (TextUtils.isEmpty(query)) {
                filteredList.addAll(passwords);
            } else {
                String filterPattern = query.toLowerCase();
                for (Credential item : (ArrayList<Credential>) passwords) {
                    if (item.getTitle().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            // Set the new list in adapter
            List<Credential> listLayout;
            // The header row is still inserted at index 1, even though the adapter's header flag
            // was just cleared.
            listLayout = insertSearchHeader(filteredList);
            adapter.items = listLayout;
            adapter.notifyDataSetChanged();
            // Show the number of listed entries over all entries
            String passwordsTitle =  "Total: " + filteredList.size() + "/" + passwords.size();
            // Both counts are taken before a header row is added, so 3 matches out of 10 entries
            // shows "Total: 3/10".
            totalText.setText(passwordsTitle);
        }
    }

    /**
     * One watcher instance is attached in onCreateView and detached in onDestroyView.
     */
    public SearchTextWatcher searchWatcher = new SearchTextWatcher();

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = layoutInflater.inflate(R.layout.fragment_list, container, false);
        // Get all elements from view
        totalText = rootView.findViewById(R.id.total);
        clearIcon = rootView.findViewById(R.id.closeIcon);
        clearIcon.setOnClickListener(this);
        // It starts hidden because the search box starts empty; afterTextChanged toggles it later.
        clearIcon.setVisibility(View.GONE);
        searchInput = rootView.findViewById(R.id.searchText);
        searchInput.addTextChangedListener(searchWatcher);
        scanIcon = rootView.findViewById(R.id.header_scan_icon);
        addIcon = rootView.findViewById(R.id.header_add_icon);
        addIcon.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        adapter = new PasswordAdapter();
        // The adapter reports row clicks, deletes and long presses back to this fragment.
        adapter.listener = this;
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fastScrollList = rootView.findViewById(R.id.fastIndexRecyclerView);
        fastScrollList.setIndexBarTransparentValue(0);
        fastScrollList.setIndexBarTextColor("#000000");
        fastScrollList.setIndexBarStrokeVisibility(false);
        fastScrollList.setLayoutManager(layoutManager);
        fastScrollList.addItemDecoration(new ItemSpacingDecoration());
        fastScrollList.setAdapter(adapter);
        // These preferences are read by requestAuthentication and onItemClick.
        preferences = MpmPreferences.getInstance(getContext());
        new BiometricAuthenticator(requireActivity(), "PIN Authentication");
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher from the old EditText, so it stops running against this fragment
        // once the view is gone.
        searchInput.removeTextChangedListener(searchWatcher);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Add all passwords to recycler view
        passwords = (ArrayList<Credential>)
                PasswordRepository
                        .getInstance()
                        .getAllEntries();
        List<Credential> listLayout;
        // The full list is shown with the header flag set, and the total reads n/n, for example
        // "Total: 10/10".
        listLayout = insertSearchHeader(passwords);
        adapter.headerVisible = true;
        adapter.items = listLayout;
        adapter.notifyDataSetChanged();
        // Show the number of entries
        String passwordsTitle =  "Total: " + passwords.size() + "/" + passwords.size();
        totalText.setText(passwordsTitle);
    }

    // Returns a copy with a header row inserted after the first entry
    public final List<Credential> insertSearchHeader(List<Credential> original) {
        // An empty input is returned as the same list object, with no header row; otherwise a copy
        // is changed and the caller's list stays untouched. For entries [A, B, C] the result is
        // [A, header, B, C]; a single entry [A] gives [A, header].
        List<Credential> modified = original;
        if(original.size() > 0) {
            modified = new ArrayList<Credential>();
            modified.addAll(original);
            if (original.size() > 0) {
                modified.add(1, new Credential(true));
            }
        }
        return modified;
    }

    public final void openPinVerify() {
        Intent i = new Intent(requireActivity(), PinCodeVerifyActivity.class);
        // The extra asks PinCodeVerifyActivity to show a close button; its result goes to the
        // dispatcher registered with pinLauncher.
        i.putExtra("Key_isShowCloseButton", true);
        pinLauncher.launch(i);
    }

    public final void requestAuthentication(AuthenticationActivity.ResultCallback callback) {
        authCallback = callback;
        // With biometrics on, the prompt's outcome goes to a PinDialogCallback, which passes
        // success to authCallback or switches to PIN verification on a matching error.
        if (preferences.isUseBioAuth()) {
            BiometricAuthenticator bioAuth =
                    new BiometricAuthenticator(requireActivity(), "PIN Authentication");
            bioAuth.listener = new PinDialogCallback(this);
            bioAuth.authenticate();
        } else {
            // Fall back to PIN verification
            openPinVerify();
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == addIcon) {
            if(actionListener != null) {
                ((FragmentListener) actionListener).onAddClicked();
            }
        } else if (view == scanIcon) {
            if(actionListener != null) {
                Context rootActivity = ((FragmentListener) actionListener).getActivity();
                ((DashboardActivity)rootActivity).startScanActivity(9000, null);
            }
        } else if (view == clearIcon) {
            // Clearing the text fires afterTextChanged, which hides this icon and reloads the
            // unfiltered list.
            searchInput.setText("");
        }
    }
    /** A row opens the edit dialog, behind authentication when "auth before edit" is on. */
    @Override
    public final void onItemClick(Credential item, int position) {
        // The preference is read directly with a default of false, so editing opens without
        // authentication unless the setting was turned on.
        if (preferences.prefs.getBoolean("PREFS_IS_AUTH_BEFORE_EDIT_CREDENTIAL", false)) {
            requestAuthentication(new CredentialDialogHost(this, item, 0));
        } else if (actionListener != null) {
            ((FragmentListener) actionListener).onEditClicked(item);
        }
    }

    /** A row's delete icon deletes the entry after authentication. */
    @Override
    public final void onItemDelete(Credential item, int position) {
        // The row position is captured now and used by AuthResultListener when the result arrives.
        requestAuthentication(new AuthResultListener(this, item, position));
    }

    /** A long press on a row asks in DeleteCredentialsDialog. */
    @Override
    public final void onItemLongClick(Credential item, int position) {
        DeleteCredentialsDialog dialog = new DeleteCredentialsDialog();
        Bundle args = new Bundle();
        // The dialog gets the credential as a Parcelable under the "credentials" key.
        args.putParcelable("credentials", item);
        dialog.setArguments(args);
        dialog.host = new CredentialDialogHost(requireActivity(), dialog, 0);
        dialog.show(getParentFragmentManager(), "DELETE_CREDENTIALS_TAG");
    }
}
