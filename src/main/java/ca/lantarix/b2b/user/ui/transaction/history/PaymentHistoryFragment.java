/*
 * Shows a user's payment transactions as a paged list inside a dialog fragment. Views are bound in
 * onViewCreated, the list and paging listener are wired in onActivityCreated, and onStart
 * schedules a reload about one second later, so each step relies on the one before it. Each page
 * is fetched through the payment repository with the user id from local data. Page 1 replaces the
 * shared item list and later pages append to it. The adapter reads that same list, so changes
 * appear after notifyDataSetChanged, and the progress bar and empty-state text follow each result.
 */
package ca.lantarix.b2b.user.ui.transaction.history;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.ui.PaginationScrollListener;
import ca.lantarix.b2b.user.payment2.PaymentRepository;
import ca.lantarix.b2b.user.payment.model.PaymentTransaction;
import ca.lantarix.b2b.user.ui.transaction.TransactionActivity;
import ca.lantarix.b2b.user.ui.transaction.history.adapter.PaymentHistoryAdapter;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentHistoryFragment extends BaseDialogFragment {

    public static final String TAG = PaymentHistoryFragment.class.getSimpleName();

    private final PaymentRepository paymentHistoryRequest = new PaymentRepository();
    /**
     * Shared by reference with the adapter below, so any change here must be followed by a notify
     * call on the adapter.
     */
    private final List<PaymentTransaction> items = new ArrayList<>();
    private final PaymentHistoryAdapter adapter = new PaymentHistoryAdapter(items);
    private final Debouncer.Scheduler executor = Debouncer.create();
    private PaginationScrollListener pagingListener;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ContentLoadingProgressBar progressBar;

    /**
     * Restarts paging from the first page, and reset runs before loadPage(1) so the listener's
     * page count matches the fresh list. Any exception is logged instead of thrown, including one
     * raised when the listener has not been created yet.
     */
    private void reloadHistory() {
        try {
            pagingListener.reset();
            loadPage(1);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void loadPage(int page) {
        // When offline the request is skipped and no progress is shown, so the current rows stay
        // as they are.
        if(isOffline()) {
            showInternetIssue();
            return;
        }
        showProgress();
        ResultCallback<List<PaymentTransaction>> callback = new ResultCallback<List<PaymentTransaction>>() {
            // Hides the progress bar and shows the empty text only when the adapter holds no rows,
            // so rows from earlier pages stay visible.
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                onDataReady();
                AndroidUtils.runSafely(TAG, () -> emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE));
            }

            // Runs inside runSafely, so an exception while updating the list or views is handled
            // by that helper rather than thrown back to the repository.
            @Override
            public void onSuccess(List<PaymentTransaction> value) {
                AndroidUtils.runSafely(TAG, () -> {
                    // Page 1 replaces the list, as after reloadHistory, and page 2 onward appends.
                    // Loading pages 1, 2 and 3 therefore leaves their rows in the order the
                    // results arrive.
                    if (page == 1)
                        items.clear();

                    items.addAll(value);
                    adapter.notifyDataSetChanged();
                    onDataReady();
                    emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                });
            }
        };
        paymentHistoryRequest.loadTransactionHistory(getLocalData().getUserId(), page, callback);
    }

    public static Fragment newInstance() {
        return new PaymentHistoryFragment();
    }

    private void setupRecyclerView() {
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayout);

        // Page 1 is loaded by reloadHistory; the listener counts the pages after it from 1.
        pagingListener = new PaginationScrollListener(linearLayout, page -> {
            loadPage((int) page + 1);
        });

        recyclerView.addOnScrollListener(pagingListener);

        backButton.setOnClickListener(v -> {onBackPressedAction();});
    }

    /**
     * Hides the dialog's keyboard first. Inside TransactionActivity the activity handles back
     * navigation, and anywhere else the dialog is simply dismissed.
     */
    @Override
    protected void onBackPressedAction() {
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());
        if (getActivity() instanceof TransactionActivity) {
            getActivity().onBackPressed();
        } else {
            dismiss();
        }
    }

    /**
     * Posting to the progress bar runs show through the bar's own message queue rather than
     * directly in the caller.
     */
    protected void showProgress() {
        AndroidUtils.runSafely(TAG, () -> progressBar.post(progressBar::show));
    }

    /**
     * Runs after onViewCreated, so the recycler view and back button are already bound when
     * setupRecyclerView uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    /**
     * Each start schedules a full reload about one second later, so returning to the fragment
     * refreshes the history from page 1.
     */
    @Override
    public void onStart() {
        super.onStart();
        executor.scheduleDelayed(() -> PaymentHistoryFragment.this.reloadHistory(), 1000L);
    }

    /**
     * The four fields bound here are assumed to be set by every later method.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.ibtBack);
        recyclerView = view.findViewById(R.id.rvPaymentHistory);
        emptyView = view.findViewById(R.id.tvNoDataFound);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_payment_history;
    }

    /**
     * Hides the progress bar the same way showProgress shows it, by posting to the bar's queue.
     */
    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG, () -> progressBar.post(progressBar::hide));
    }
}
