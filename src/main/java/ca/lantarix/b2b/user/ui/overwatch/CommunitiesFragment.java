/*
 * Shows a searchable, paged list of community groups in a dialog fragment, and opens a group's
 * chat, its profile or the add form from that list. Rows come from loadPage, which asks the
 * request service for one page and puts the results into the synchronized list the adapter
 * renders. reloadCommunities empties that list and starts again at page 0. It runs from the
 * debounced search box, from a delayed refresh scheduled in onStart, and from event-bus messages
 * about added or renamed groups. Event-bus subscriptions exist only between onResume and onPause,
 * so messages posted while paused are not delivered here.
 */
package ca.lantarix.b2b.user.ui.overwatch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.ui.Job;
import ca.lantarix.b2b.user.ui.PaginationScrollListener;
import ca.lantarix.b2b.user.ui.SearchTextWatcher;
import ca.lantarix.b2b.user.api.service.ApiRequestService;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;
import ca.lantarix.b2b.user.panic.model.PanicAlertsResponse;
import ca.lantarix.b2b.user.model.ClientInfoHolder;
import ca.lantarix.b2b.user.model.StringHolder;
import ca.lantarix.b2b.user.model.StringPair;
import ca.lantarix.b2b.user.model.TextHolder;
import ca.lantarix.b2b.user.model.ValueHolder;
import ca.lantarix.b2b.user.ui.overwatch.community.AddEditCommunityFragment;
import ca.lantarix.b2b.user.ui.overwatch.community2.CommunityFragment;
import ca.lantarix.b2b.user.ui.overwatch.communitychat.CommunityChatFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class CommunitiesFragment extends BaseDialogFragment implements CommunityAdapter.CommunityActionListener {

    private static final String TAG = CommunitiesFragment.class.getSimpleName();
    /**
     * The adapter holds this same list, so every change must be followed by a notify call before
     * the rows update. The wrapper makes single calls atomic, but a loop over the list must lock
     * it, as onCommunityChatLoaded does.
     */
    private final List<CommunityInfo> communities = Collections.synchronizedList(new ArrayList<>());
    private final CommunityAdapter adapter = new CommunityAdapter(communities, this);
    /**
     * Scheduled in onStart and stopped in both onStop and onDismiss.
     */
    private final Debouncer.Scheduler refreshTimer = Debouncer.create();

    private ApiRequestService requestHelper = new ApiRequestService();

    private PaginationScrollListener paginationListener;

    private EditText searchInput;
    private TextView emptyView;
    private ImageButton backButton;
    private ImageButton addButton;
    private RecyclerView communitiesList;
    private ContentLoadingProgressBar loadingBar;
    /**
     * Sent with every page request and changed only by the debounced search runnable, so an empty
     * query is the starting state.
     */
    private String searchQuery = "";

    /**
     * Fetches the group's members and, when the response carries a community, reports it through
     * onLoaded, builds chat arguments from it and shows the chat fragment. onStart runs before the
     * request. onFinish runs when no community comes back, just before the chat opens, and after
     * any failure result. The method is static and takes all its hooks as parameters, so it reads
     * no instance state.
     */
    public static void openCommunityChat(FragmentManager fragmentManager, String clientId,
                                     String groupId, ApiRequestService requestHelper,
                                     final Job onStart,
                                     final Job onFinish,
                                     final ResultListener<CommunityInfo> onLoaded,
                                     final ResultListener<String> onError) {
        onStart.execute();
        requestHelper.fetchGroupMembers(clientId, groupId, new ResultCallback<PanicAlertsResponse>() {
            @Override
            public void onSuccess(PanicAlertsResponse response) {
                AndroidUtils.runSafely(TAG, () -> {
                    final CommunityInfo community = response.communityInfo;
                    // A response without a community ends the caller's loading state and reports
                    // no error.
                    if (community == null) {
                        onFinish.execute();
                        return;
                    }
                    onLoaded.onValue(community);
                    // The summary's string part and its JSON array, converted to text, become the
                    // last two chat arguments. Null community fields are passed as empty strings.
                    final Pair<String, JSONArray> summary = CommunityChatFragment.buildMemberSummary(response.getData());
                    final Bundle args = CommunityChatFragment.createArguments(StringUtils.nullToEmpty(community.groupId),
                            StringUtils.nullToEmpty(community.firstName), StringUtils.nullToEmpty(community.covPicture),
                            summary.first, summary.second.toString());
                    // The caller's loading state ends before the chat fragment is shown.
                    onFinish.execute();
                    CommunityChatFragment.show(fragmentManager, args);
                });
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                // A server message takes priority. The generic error is shown only when the
                // request was not canceled. A canceled request shows no error, but onFinish still
                // runs.
                if (hasMessage) {
                    onError.onValue(message);
                } else if (!canceled) {
                    onError.onValue(App.getInstance().getString(StringRes.msg_server_error));
                }
                onFinish.execute();
            }
        });
    }

    // reset pagination and reload data from start
    private void reloadCommunities() {
        // The pagination listener is reset together with the list so its page count starts over.
        // The clear and notify empty the rows at once, without waiting for the response.
        paginationListener.reset();
        communities.clear();
        adapter.notifyDataSetChanged();
        loadPage(0);
    }

    /**
     * page is zero-based here, but the service is sent page + 1, so page 0 requests page 1 from
     * the server. When offline, progress is never shown and nothing is requested.
     */
    private void loadPage(final int page) {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        showProgress();
        this.requestHelper.fetchCommunityGroups(getClientId(), searchQuery, page + 1, new ResultCallback<List<CommunityInfo>>() {
            @Override
            public void onSuccess(List<CommunityInfo> data) {
                AndroidUtils.runSafely(TAG, () -> {
                    // Page 0 replaces the list rather than appending, so a first page is never
                    // stacked on older rows. Later pages append.
                    if (page == 0) {
                        communities.clear();
                    }
                    communities.addAll(data);
                    adapter.notifyDataSetChanged();
                    onDataReady();
                    // The empty view depends on the total row count after the update, not on the
                    // size of this page. A later page that returns nothing keeps the earlier rows
                    // visible.
                    emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                });
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                // Failures go through this class's handleResult, which also updates the empty
                // view.
                handleResult(canceled, hasMessage, message);
            }
        });
    }

    /**
     * All-null arguments give the form a blank community id, so it opens in add mode.
     */
    private void showAddCommunity() {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }

        final Bundle args = AddEditCommunityFragment.newArguments(null, null, null);

        AddEditCommunityFragment.show(getChildFragmentManager(), args);
    }

    /**
     * Needs the views bound in onViewCreated, which the fragment lifecycle runs before
     * onActivityCreated. The pagination listener calls loadPage with the page numbers it computes
     * while the list scrolls.
     */
    private void setupViews() {
        communities.clear();
        communitiesList.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        communitiesList.setLayoutManager(layoutManager);
        paginationListener = new PaginationScrollListener(layoutManager, this::loadPage);
        communitiesList.addOnScrollListener(paginationListener);

        backButton.setOnClickListener(v -> onBackPressedAction());
        addButton.setOnClickListener(v -> showAddCommunity());
        searchInput.addTextChangedListener(new SearchTextWatcher(new SearchTextWatcher.TextChangeListener() {
            // Holds the last posted search so the next keystroke can cancel it.
            private Runnable pendingSearch = null;

            @Override
            public void onTextChanged(String text) {
                if (pendingSearch != null) {
                    searchInput.removeCallbacks(pendingSearch);
                }
                pendingSearch = () -> {
                    searchQuery = text;
                    reloadCommunities();
                };
                // Example: typing "a" and then "b" within 200 ms removes the "a" runnable and
                // posts a new one. Only one reload runs, for "ab", 200 ms after the last
                // keystroke.
                searchInput.postDelayed(pendingSearch, 200); // 200ms debounce
            }
        }));
    }

    @Override
    protected void onBackPressedAction() {
        // When nested in a parent fragment, the screen closes itself as a dialog. Otherwise the
        // back press is handed to the activity.
        AndroidUtils.hideKeyboard(getContext(), getView());
        if (getParentFragment() != null) {
            dismiss();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected void showProgress() {
        try {
            // Posting runs show on the bar's UI thread, so this may be called from any thread. Any
            // exception is swallowed.
            this.loadingBar.post(this.loadingBar::show);
        } catch (Exception e) {
        }
    }

    @Override
    protected void handleResult(boolean canceled, boolean hasMessage, String message) {
        // A canceled request is ignored entirely, and the empty view is left as is.
        if (canceled) return;
        super.handleResult(canceled, hasMessage, message);
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDataReady() {
        try {
            this.loadingBar.post(this.loadingBar::hide);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(final CommunityInfo item, int position) {

        // A null groupId is sent as an empty string. onLoaded clears the tapped row's unread count
        // once the chat data arrives.
        openCommunityChat(getChildFragmentManager(), getClientId(), StringUtils.nullToEmpty(item.groupId), this.requestHelper,
                () -> showLoading(false),
                this::hideLoading,
                (resultItem) -> {
                    item.unread = 0;
                    adapter.notifyDataSetChanged();
                } /*onLoaded*/,
                this::showToastText /*onError*/);
    }

    @Override
    public void onAvatarClick(CommunityInfo item, int pos) {
        // A row without a group id cannot open a profile, so the tap is ignored.
        if (item.groupId == null) return;
        final Bundle args = CommunityFragment.createArguments(item.groupId);
        CommunityFragment.showCommunity(getChildFragmentManager(), args);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_overwatch_communities;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    @Subscribe
    public void onCommunityAdded(ClientInfoHolder value) {
        final CommunityInfo community = value.community;
        // The message is ignored unless it holds a community with a non-blank id. The list then
        // reloads and the new group's profile opens on top.
        if (community == null || !StringUtils.isNotBlank(community.groupId)) return;
        reloadCommunities();
        CommunityFragment.showCommunity(getChildFragmentManager(), CommunityFragment.createArguments(community.groupId));
    }

    @Subscribe
    public void onCommunityRenamed(ValueHolder renamed) {
        // The renamed row shows its new name once the list is loaded again.
        reloadCommunities();
    }

    @Subscribe
    public void onCommunityChatLoaded(StringHolder chatLoaded) {
        // The list is locked for the whole loop. Only the first row with a matching id has its
        // unread count cleared.
        synchronized (communities) {
            final int len = communities.size();
            for (int i = 0; i < len; i++) {
                CommunityInfo communityInfo = communities.get(i);
                if (chatLoaded.value.equals(communityInfo.groupId)) {
                    communityInfo.unread = 0;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onCommunityMemberRemoved(StringPair value) {
        // first is treated as the group id and second as the removed member's client id. The row
        // is removed only when the removed member is this client.
        if (value.second.equals(getClientId()))
            onCommunityRemoved(new TextHolder(value.first));
    }

    @Subscribe
    public void onCommunityRemoved(TextHolder chatRemoved) {
        // The loop stops right after a removal, so the index never passes the end of the now
        // shorter list.
        final int len = communities.size();
        for (int i = 0; i < len; i++) {
            final CommunityInfo community = communities.get(i);
            if (chatRemoved.text.equals(community.groupId)) {
                communities.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The pending refresh is stopped on dismiss as well as in onStop.
        this.refreshTimer.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume.
        AndroidUtils.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidUtils.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every time the screen starts, the rows reload from page 0 one second later.
        this.refreshTimer.scheduleDelayed(CommunitiesFragment.this::reloadCommunities,
                1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.refreshTimer.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the fields that setupViews later uses. The lookups must stay in step with the
        // layout returned by getLayoutId.
        super.onViewCreated(view, savedInstanceState);

        final ConstraintLayout root = view.findViewById(IdRes.clRoot);
        final TextView titleView = view.findViewById(IdRes.tvCustomToolbar);
        backButton = view.findViewById(IdRes.ibtBack);
        addButton = view.findViewById(IdRes.ibtAdd);
        searchInput = view.findViewById(IdRes.etSearch);
        communitiesList = view.findViewById(IdRes.rvCommunities);
        emptyView = view.findViewById(IdRes.tvNoDataFound);
        loadingBar = view.findViewById(IdRes.progressBar);
    }

}
