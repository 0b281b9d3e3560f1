/*
 * Shows the user's feed items in a paged list and opens a detail dialog for a tapped item, or for
 * the first item on its own when the arguments ask for it. Pages come from
 * NotificationsRepository. PaginationScrollListener calls back into loadPage for further pages,
 * while refreshFeeds resets that listener and reloads page 0. The scheduler runs refreshFeeds a
 * second after each onStart. The feeds list is shared by reference with FeedsAdapter, so every
 * change to it is followed by notifyDataSetChanged. The auto-open flag is kept in the arguments
 * and cleared after the first successful load.
 */
package ca.lantarix.b2b.user.feeds;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.data.rest.notifications.NotificationsRepository;
import ca.lantarix.b2b.user.data.rest.notifications.model.Notification2;
import ca.lantarix.b2b.user.feeds.adapter.FeedsAdapter;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.ui.PaginationScrollListener;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedsFragment extends BaseDialogFragment {
    public static final String TAG = FeedsFragment.class.getSimpleName();

    private ImageButton backButton;
    private RecyclerView feedsList;
    private View emptyView;
    private ContentLoadingProgressBar progressBar;

    private final NotificationsRepository feedRepository = new NotificationsRepository();
    private final List<Notification2> feeds = new ArrayList<>();
    /**
     * The adapter keeps this very list, so loadPage edits it in place rather than replacing it.
     */
    private final FeedsAdapter feedsAdapter = new FeedsAdapter(feeds, this::openFeed);
    private PaginationScrollListener scrollListener;
    /**
     * Read from the arguments in onActivityCreated and set to false once any load result arrives.
     */
    private boolean autoDisplayFirstFeed;
    /**
     * Runs refreshFeeds after a delay from onStart and is told to stop in onStop.
     */
    private Debouncer.Scheduler refresher = Debouncer.create();

    public static void show(FragmentManager fragmentManager, Bundle args) {
        FeedsFragment fragment = new FeedsFragment();
        fragment.setArguments(args);
        showDialogOnce(fragment, fragmentManager, TAG);
    }

    public static Bundle createArguments(boolean autoDisplayFirstFeed) {
        Bundle args = new Bundle();
        args.putBoolean("autoDisplayFirstFeed", autoDisplayFirstFeed);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feeds;
    }

    private void refreshFeeds() {
        // The scroll listener is reset before page 0 is requested, so paging starts again from the
        // top along with the cleared list.
        scrollListener.reset();
        loadPage(0);
    }

    protected void showLoading() {
        AndroidUtils.runSafely(TAG, progressBar::show);
    }

    /**
     * pageIndex is zero-based while the repository page is one-based: index 0 requests page 1 and
     * index 2 requests page 3. When offline, no request is made and only the connection message is
     * shown.
     */
    private void loadPage(int pageIndex) {
        if (isOffline()) {
            showInternetIssue();
        } else {
            showLoading();
            feedRepository.loadNotifications(getLocalData().getUserId(), pageIndex + 1, new ResultCallback<List<Notification2>>() {
                @Override
                public void onResult(boolean canceled, boolean hasMessage, String message) {
                    handleResult(canceled, hasMessage, message);
                    // The empty view is shown only when the adapter holds no rows, whatever this
                    // result was.
                    emptyView.setVisibility(feedsAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    autoDisplayFirstFeed = false;
                }

                @Override
                public void onSuccess(List<Notification2> items) {
                    AndroidUtils.runSafely(TAG, () -> {
                        // Page 0 replaces the list and later pages append. For example, 3 rows
                        // followed by a refresh that returns 2 leaves 2, and the next page then
                        // adds its items after those 2.
                        if (pageIndex == 0) {
                            feeds.clear();
                        }
                        feeds.addAll(items);
                        feedsAdapter.notifyDataSetChanged();
                        onDataReady();
                        emptyView.setVisibility(feedsAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    });
                    AndroidUtils.runSafely(TAG, () -> {
                        // Opens the first row in a child dialog only when the list is not empty
                        // and the flag is still set.
                        if (!feeds.isEmpty() && autoDisplayFirstFeed) {
                            FeedDetailFragment.show(getChildFragmentManager(), FeedDetailFragment.createArguments(feeds.get(0)));
                        }
                    });
                    // The first feed is opened automatically only once
                    autoDisplayFirstFeed = false;
                    // Writing false back into the arguments means that reading them again in
                    // onActivityCreated gives false, so the first item is not reopened.
                    getArgumentsOrEmpty().putBoolean("autoDisplayFirstFeed", autoDisplayFirstFeed);
                }
            });
        }
    }

    private void openFeed(Notification2 feed, int position) {
        // Opens the tapped item in FeedDetailFragment as a child dialog of this fragment.
        FeedDetailFragment.show(getChildFragmentManager(), FeedDetailFragment.createArguments(feed));
    }

    private void setupRecycler() {
        feedsList.setAdapter(feedsAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        feedsList.setLayoutManager(layoutManager);
        // The listener tracks scrolling through the layout manager and calls back into loadPage.
        // refreshFeeds uses this field, so setupRecycler must run before the first refresh.
        scrollListener = new PaginationScrollListener(layoutManager, this::loadPage);
        feedsList.addOnScrollListener(scrollListener);
        backButton.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onBackPressedAction() {
        dismiss();
    }

    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG, progressBar::hide);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults to false when the argument is absent.
        autoDisplayFirstFeed = getArgumentsOrEmpty().getBoolean("autoDisplayFirstFeed", false);
        setupRecycler();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart comes after onActivityCreated, so scrollListener already exists when
        // refreshFeeds runs 1000 ms later.
        refresher.scheduleDelayed(this::refreshFeeds, 1000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        refresher.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.ibtBack);
        feedsList = view.findViewById(R.id.rvFeeds);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.tvNoDataFound);
    }
}
