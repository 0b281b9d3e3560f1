/*
 * Shows the user's incident reports as a paginated list in a dialog, loading pages from
 * PanicRepository as the list scrolls. The incidents list is shared with the adapter, so each
 * successful response is written into it and followed by notifyDataSetChanged. A refresh is
 * scheduled one second after onStart and 100 ms after a CountHolder event whose count is 1; both
 * go through one Debouncer handle that onStop and onDismiss stop. Rows open a guard profile or
 * fetch and open an incident report.
 */
package ca.lantarix.b2b.user.history.incidents;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.model.CountHolder;
import ca.lantarix.b2b.user.panic.api.PanicRepository;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryItem;
import ca.lantarix.b2b.user.chat.GuardProfileFragment;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.ui.PaginationScrollListener;
import ca.lantarix.b2b.user.ui.viewincidentreport.ViewIncidentReportActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class IncidentReportsFragment extends BaseDialogFragment implements IncidentAdapter.IncidentActionListener {

    public static final String TAG = IncidentReportsFragment.class.getSimpleName();

    /**
     * Handed to the adapter as the same instance, so it must only change together with an adapter
     * notify call.
     */
    private final List<PanicHistoryItem> incidents = new ArrayList<>();
    private final IncidentAdapter adapter = new IncidentAdapter(incidents, this);
    private final PanicRepository repository = new PanicRepository();
    private final Debouncer.Scheduler refreshHandle = Debouncer.create();

    private ContentLoadingProgressBar progressBar;
    private ImageButton backButton;
    private PaginationScrollListener scrollListener;

    private RecyclerView recyclerView;
    private TextView emptyView;

    public static void show(FragmentManager manager) {
        showDialogOnce(new IncidentReportsFragment(), manager, TAG);
    }

    private void refresh() {
        // Resetting the scroll listener first makes pagination start over from the first page.
        scrollListener.reset();
        loadPage(0);
    }

    /**
     * Takes a zero-based page index and asks the repository for page + 1; refresh loads page 0,
     * which requests page 1.
     */
    private void loadPage(int page) {
        // When offline, nothing is requested and no progress bar is shown, so the list keeps what
        // it already holds.
        if (isOffline()) {
            showInternetIssue();
            return;
        }

        showLoading();
        repository.getPanicAlerts(getLocalData().getUserId(), page + 1, new ResultCallback<List<PanicHistoryItem>>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String errorMessage) {
                handleResult(canceled, hasMessage, errorMessage);
                // After a cancel or error the empty view follows the current rows, so a list that
                // stayed empty shows the no-data text.
                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onSuccess(List<PanicHistoryItem> items) {
                AndroidUtils.runSafely(TAG, () -> {
                    // The first page replaces what was loaded before
                    if (page == 0) {
                        incidents.clear();
                    }
                    // Later pages are appended: with 10 rows loaded, a page of 10 more leaves 20.
                    incidents.addAll(items);
                    adapter.notifyDataSetChanged();
                    onDataReady();
                    emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                });
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The page value the listener reports is cast to int and passed straight to loadPage.
        scrollListener = new PaginationScrollListener(layoutManager, page -> loadPage((int) page));
        recyclerView.addOnScrollListener(scrollListener);

        backButton.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onBackPressedAction() {
        dismiss();
    }

    protected void showLoading() {
        AndroidUtils.runSafely(TAG, progressBar::show);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_incident_reports;
    }

    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG, progressBar::hide);
    }

    /**
     * Registered only between onResume and onPause, so events arrive only while the dialog is
     * resumed.
     */
    @Subscribe
    public void backCodeEvent(CountHolder holder) {
        if (holder.count == 1) {
            refreshHandle.scheduleDelayed(this::refresh, 100);
        }
    }

    @Override
    public void onItemClick(PanicHistoryItem item, int position) {
        Bundle args = GuardProfileFragment.createArguments(
                item.getGuardId(),
                item.getPanicId(),
                item.getStatus(),
                1
        );
        GuardProfileFragment.show(getChildFragmentManager(), args);
    }

    @Override
    public void onViewReportClick(PanicHistoryItem item, int position) {
        showLoading();
        // The progress bar stays visible until one of the two callbacks hides it; the report
        // activity starts only when the response carries report data.
        ViewIncidentReportActivity.fetchReport(
                item.getPanicId(),
                body -> {
                    try {
                        if (body.reportData != null) {
                            ViewIncidentReportActivity.start(getContext(), body);
                        }
                    } catch (Exception ignored) {
                    }
                    // Its own try block keeps the progress bar hidden even when starting the
                    // activity throws.
                    try {
                        onDataReady();
                    } catch (Exception ignored) {
                    }
                },
                e -> {
                    try {
                        onDataReady();
                        showMessageRes(StringRes.msg_something_went_wrong);
                    } catch (Exception ignored) {
                    }
                }
        );
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Safe here because onViewCreated, which runs first, has already bound recyclerView and
        // backButton.
        setupRecyclerView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        refreshHandle.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each return to the started state schedules a fresh reload from page 0 after 1000 ms.
        refreshHandle.scheduleDelayed(this::refresh, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the handle drops a pending refresh so it cannot run while the dialog is
        // stopped.
        refreshHandle.stop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(IdRes.progressBar);
        backButton = view.findViewById(IdRes.ibtBack);
        recyclerView = view.findViewById(IdRes.rvPanicAlerts);
        emptyView = view.findViewById(IdRes.tvNoDataFound);
    }
}
