/*
 * Lets the user pick communities from a paged, searchable server list, then posts the chosen group
 * ids on the default EventBus as a StringListHolder and closes. onViewCreated finds the views and
 * onActivityCreated then wires the list, pager, search and buttons and starts the first load, so
 * setupViews relies on that order. Each load appends results into the list it shares with the
 * adapter, and a new search clears that list and restarts from page 0. The selected ids live in
 * the adapter's set and are kept across searches.
 */
package ca.lantarix.b2b.user.ui.overwatch.communities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.ui.PaginationScrollListener;
import ca.lantarix.b2b.user.ui.SearchTextWatcher;
import ca.lantarix.b2b.user.model.StringListHolder;
import ca.lantarix.b2b.user.api.service.ApiRequestService;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class OverwatchCommunitiesFragment extends BaseDialogFragment {

    private static final String TAG = OverwatchCommunitiesFragment.class.getSimpleName();

    /**
     * The adapter holds this same list, so every change here has to be followed by a notify call.
     */
    private final List<CommunityInfo> communities   = new ArrayList<>();
    private final CommunityAdapter adapter          = new CommunityAdapter(communities);

    private ApiRequestService communityService      = new ApiRequestService();
    private PaginationScrollListener scrollListener;

    private EditText   searchField;
    private TextView   emptyView;
    private RecyclerView communityList;

    private AppCompatButton        continueButton;
    private ImageButton backButton;
    private ContentLoadingProgressBar progressBar;

    /**
     * Written only by the delayed search runnable and read by every load.
     */
    private String searchQuery = "";

    public static void show(androidx.fragment.app.FragmentManager manager) {
        // Connectivity is checked before the dialog is created; when offline, only the app's
        // internet notice appears.
        if(!NetworkUtils.isNetworkConnected(App.getInstance()))        App.getInstance().showInternetIssue();
        else showDialogOnce(new OverwatchCommunitiesFragment(), manager, TAG);
    }

    private void reloadCommunities() {
        // The scroll listener is reset before the list is emptied and page 0 is requested again.
        scrollListener.reset();

        communities.clear();
        adapter.notifyDataSetChanged();

        loadCommunities(0);
    }

    private void loadCommunities(int page) {
        // An offline request stops here, before the progress bar is shown.
        if(isOffline()) {
            showInternetIssue();
            return;
        }

        showLoading();
        communityService.fetchCommunityGroups(
                getClientId(), searchQuery,
                page + 1,
                new ResultCallback<List<CommunityInfo>>() {
                    @Override
                    public void onResult(boolean canceled, boolean hasMessage, String message) {
                        handleResult(canceled, hasMessage, message);
                    }

                    @Override
                    public void onSuccess(List<CommunityInfo> list) {
                        AndroidUtils.runSafely(TAG, () -> {
                            // A first-page response clears again before appending, so rows that
                            // arrived after the reload are not kept ahead of it.
                            if(page == 0)   communities.clear();
                            communities.addAll(list);

                            adapter.notifyDataSetChanged();
                            onDataReady();

                            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        });
                    }
                }
        );
    }

    private void confirmSelection() {
        // Confirming with nothing chosen shows a message and leaves the dialog open.
        if(adapter.selectedIds.isEmpty()) {
            showMessageRes(StringRes.msg_please_select_overwatch_community);
        }
        else if(!isOnline()) {
            showInternetIssue();
        }
        else {
            // The set is copied into a list before dismissing, so the posted ids no longer depend
            // on the adapter.
            ArrayList<String> selectedIds = new ArrayList<>(adapter.selectedIds);
            dismiss();
            org.greenrobot.eventbus.EventBus.getDefault().post(new StringListHolder(selectedIds));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the views that onViewCreated found, since it runs before this callback.
        setupViews();

        communities.clear();
        // Selections from an earlier show are dropped here only; later reloads keep them.
        adapter.selectedIds.clear();
        adapter.notifyDataSetChanged();

        reloadCommunities();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_select_overwatch_communities;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout clRoot = view.findViewById(IdRes.clRoot);
        TextView tvTitle        = view.findViewById(IdRes.tvCustomToolbar);

        backButton              = view.findViewById(IdRes.ibtBack);
        searchField             = view.findViewById(IdRes.etSearch);
        communityList           = view.findViewById(IdRes.rvCommunities);
        emptyView               = view.findViewById(IdRes.tvNoDataFound);
        continueButton          = view.findViewById(IdRes.btContinue);
        progressBar             = view.findViewById(IdRes.progressBar);
    }

    private void setupViews() {
        communities.clear();
        communityList.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        communityList.setLayoutManager(layoutManager);

        // loadCommunities is the page callback, so further pages go through the same offline check
        // and append path.
        scrollListener = new PaginationScrollListener(
                layoutManager, this::loadCommunities
        );
        communityList.addOnScrollListener(scrollListener);

        backButton.setOnClickListener(v -> dismiss());

        searchField.addTextChangedListener(new SearchTextWatcher(new SearchTextWatcher.TextChangeListener() {
            private Runnable pendingSearch = null;

            @Override
            public void onTextChanged(String text) {
                // Restart the search 200 ms after the last change
                if (pendingSearch != null)  searchField.removeCallbacks(pendingSearch);

                // Each change cancels the waiting runnable and posts a new one; typing "ab"
                // quickly runs a single reload with "ab", 200 ms after the "b".
                pendingSearch = () -> {
                    searchQuery = text;
                    reloadCommunities();
                };
                searchField.postDelayed(pendingSearch, 200);
            }
        }));

        continueButton.setOnClickListener( v -> confirmSelection());
    }

    @Override
    protected void onBackPressedAction() {
        dismiss();
    }

    @Override
    protected void handleResult(boolean canceled, boolean hasMessage, String message) {
        // A canceled request is ignored; other results reach the base handling and refresh the
        // empty view.
        if(canceled) return;

        super.handleResult(canceled, hasMessage, message);

        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    protected void showLoading()                 {
        // Posted to the bar's own queue so it can be called from a network callback; any exception
        // while posting is ignored.
        try { progressBar.post(progressBar::show); } catch (Exception ignored) {}
    }

    @Override
    protected void onDataReady()            {
        try { progressBar.post(progressBar::hide); } catch (Exception ignored) {}
    }
}
