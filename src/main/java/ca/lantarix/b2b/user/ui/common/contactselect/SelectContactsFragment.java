/*
 * A dialog for picking contacts, which sends the picks back through EventBus. onViewCreated finds
 * the views and gets a ContactsDataSource; then setupViews starts a search and observes the
 * source's sync result. Each sync update goes through handleState, which either clears the list
 * and shows progress, or hides progress and starts a fresh search. loadContacts rewires the search
 * field, the result LiveData and the adapter together. The caller's reqCode is posted with the
 * selection so the receiver can tell which request the selection answers.
 */
package ca.lantarix.b2b.user.ui.common.contactselect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.contacts.ContactsViewModelProvider;
import ca.lantarix.b2b.user.contacts.ContactsDataSource;
import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.ui.SearchTextWatcher;
import ca.lantarix.b2b.user.log.viewmodel.ApiResult;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.model.ContactList;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectContactsFragment extends BaseDialogFragment {

    /**
     * Arguments should come from createArguments, because the keys read later match the ones it
     * writes.
     */
    public static void show(androidx.fragment.app.FragmentManager manager, Bundle arguments) {
        SelectContactsFragment fragment = new SelectContactsFragment();
        fragment.setArguments(arguments);
        showDialogOnce(fragment, manager, TAG);
    }

    private static final String TAG = "SelectContactsFragment";

    /**
     * The first element receives search text and the second emits matching contacts; each
     * loadContacts call replaces the pair, and it is null while loading.
     */
    private Pair<ResultListener<String>, LiveData<List<Contact>>> searchState;

    private TextView toolbarTitle;

    private TextView emptyView;

    private ImageButton backButton;

    private ImageButton refreshButton;

    private RecyclerView contactsList;

    private AppCompatButton continueButton;

    private EditText searchField;

    private SearchTextWatcher searchWatcher;

    private ContentLoadingProgressBar progressBar;

    private ContactsDataSource controller;

    private final ContactAdapter adapter = new ContactAdapter();

    private void bindViews(View view) {
        ConstraintLayout clMain = view.findViewById(IdRes.clRoot);
        toolbarTitle = view.findViewById(IdRes.tvCustomToolbar);
        backButton = view.findViewById(IdRes.ibtBack);
        refreshButton = view.findViewById(IdRes.ibtRefresh);
        searchField = view.findViewById(IdRes.etSearch);
        contactsList = view.findViewById(IdRes.rvContacts);
        continueButton = view.findViewById(IdRes.btContinue);
        emptyView = view.findViewById(IdRes.tvNoDataFound);
        progressBar = view.findViewById(IdRes.progressBar);

    }

    /**
     * Title and message are string resource ids; a null excludedUserIds list is later read as
     * empty through nonNullList.
     */
    public static Bundle createArguments(int title, int noItemSelectedMessage,
                                         ArrayList<String> excludedUserIds, int reqCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("title_string_res", title);
        bundle.putInt("no_item_selected_string_res", noItemSelectedMessage);
        bundle.putStringArrayList("excluded_user_ids", excludedUserIds);
        bundle.putInt("req_code", reqCode);
        return bundle;
    }

    private <T> void handleState(ApiResult<T> state) {
        switch (state.code) {
            case 1:
                // Loading: show progress and drop the current list until the sync finishes
                showProgress();
                clearContacts();
                return;
            // Code 3 shows the result's message and then, like every code other than 1, falls
            // through to hide progress and reload the contacts.
            case 3:
                showToastText(state.message);
                break;
        }
        onDataReady();
        loadContacts();
    }

    private void submitSelection() {
        // With nothing checked, the dialog stays open and shows the message the caller supplied.
        if (adapter.isSelectionEmpty()) {
            showMessageRes(getArgumentsOrEmpty().getInt("no_item_selected_string_res"));
        } else {
            // The selection and request code are read before dismiss, and the event is posted
            // after it.
            List<Contact> contactList = adapter.getSelectedContacts();
            int reqCode = getArgumentsOrEmpty().getInt("req_code");
            dismiss();
            EventBus.getDefault().post(
                    new ContactList(reqCode, contactList)
            );
        }
    }

    @SuppressLint("MissingPermission")
    private void requestContactsPermission() {
        // Sync starts only once READ_CONTACTS is granted; a denial shows a message and leaves the
        // current list as it is.
        permissionHelper.requestFragmentPermissions(
                controller::startSync,
                () -> showMessageRes(StringRes.msg_permission_denied),
                this,
                Manifest.permission.READ_CONTACTS
        );
    }

    private void setupViews() {
        toolbarTitle.setText(getArgumentsOrEmpty().getInt("title_string_res"));
        emptyView.setVisibility(View.GONE);
        contactsList.setAdapter(adapter);
        backButton.setOnClickListener(view -> onBackPressedAction());
        refreshButton.setOnClickListener(view -> requestContactsPermission());
        continueButton.setOnClickListener(view -> submitSelection());
        loadContacts();
        // The first search starts before this observer is added, and the observer may fire at once
        // with the last sync state and run handleState.
        controller.getSyncResult().observe(getViewLifecycleOwner(), this::handleState);
    }

    private void loadContacts() {
        // Removing the old result observers stops an earlier search from overwriting the adapter
        // with stale results.
        if (searchState != null) {
            searchState.second.removeObservers(getViewLifecycleOwner());
        }
        // No numbers are excluded; only the user ids passed in the arguments are filtered out.
        List<String> excludedNumbers = new ArrayList<>();
        List<String> excludedIds = CollectionUtils.nonNullList(
                getArgumentsOrEmpty().getStringArrayList("excluded_user_ids")
        );
        ContactFilter filter = new ContactFilter(excludedNumbers, excludedIds, true, true);
        searchState = controller.searchContacts(filter);
        // Only the newest search listens to the field.
        searchField.removeTextChangedListener(searchWatcher);
        // Text typed from now on feeds only this search's query listener.
        searchWatcher = new SearchTextWatcher(searchState.first::onValue);
        searchField.addTextChangedListener(searchWatcher);
        searchState.second.observe(getViewLifecycleOwner(), contacts -> {
            adapter.submitList(contacts);
            // The empty message shows only once a result arrives with no rows.
            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        });
    }

    private void clearContacts() {
        if (searchState != null) {
            searchState.second.removeObservers(getViewLifecycleOwner());
            // Nulling the state makes the next loadContacts skip observer removal.
            searchState = null;
        }
        adapter.submitList(Collections.emptyList());
        // The empty text stays hidden during loading, so it does not appear under the progress
        // bar.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onBackPressedAction() {
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_select_contacts;
    }

    protected void showProgress() {
        // post runs show on the progress bar's message queue, after the current work finishes.
        AndroidUtils.runSafely(TAG, () -> progressBar.post(progressBar::show));
    }

    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG, () -> progressBar.post(progressBar::hide));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        controller = ContactsViewModelProvider.getViewModel(this);
        setupViews();
    }
}
