/*
 * Shows the user's saved payment cards in a dialog and lets them delete a card, make one the
 * default, or add one through a checkout flow. Each action first checks connectivity and shows the
 * progress bar. It then calls a PaymentRepository method, and every success callback hides the bar
 * again. A successful delete or default change reloads the list. onStart loads both the cards and
 * the subscription's payment mode, and that mode picks live or test provider mode for checkout.
 * The SyncCheckoutHelper made by startAddCard receives activity results, is saved and restored
 * with instance state, and reports back through onResults.
 */
package ca.lantarix.b2b.user.creditcards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.cards.CardAdapter;
import ca.lantarix.b2b.user.payment.SyncCheckoutHelper;
import ca.lantarix.b2b.user.payment.CheckoutView;
import ca.lantarix.b2b.user.payment.model.Card;
import ca.lantarix.b2b.user.payment.model.Subscription;
import ca.lantarix.b2b.user.payment2.PaymentRepository;
import ca.lantarix.b2b.user.ui.transaction.TransactionActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.CollectionUtils;

import com.oppwa.mobile.connect.provider.Connect;

import java.util.ArrayList;
import java.util.List;

public class CreditCardsFragment extends BaseDialogFragment implements
        CardAdapter.CardActionListener,
        SyncCheckoutHelper.PaymentResultsCallback, CheckoutView {

    /**
     * Passed as the tag to every runSafely call in this class.
     */
    public final static String TAG = CreditCardsFragment.class.getSimpleName();
    private final PaymentRepository repository;
    /**
     * The same list instance is handed to the adapter, so it must be updated in place and followed
     * by a notify call, never reassigned.
     */
    private final List<Card> cards;
    private final CardAdapter adapter;
    private ImageButton backButton, addButton;
    private RecyclerView cardsRecycler;
    private TextView noDataText;
    private ContentLoadingProgressBar progressBar;
    private SyncCheckoutHelper paymentHandler;
    private ProgressDialog progressDialog;
    /**
     * Stays "live" until loadEnvironment stores the subscription's payment mode; getProviderMode
     * reads it.
     */
    private String environment = "live";

    {
        // The instance initializer runs before any constructor, so the repository, list and
        // adapter exist before any view is created.
        repository = new PaymentRepository();
        cards = new ArrayList<>();
        adapter = new CardAdapter(cards, this);

    }

    /**
     * On failure, onResult hides the progress bar and hands the outcome to the base class's
     * handleResult. On success, the returned text is shown in a dialog and the list is reloaded so
     * the removed card disappears.
     */
    private void deleteCard(String id) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        showProgress();
        ResultCallback<String> stringResultCallback = new ResultCallback<String>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                onDataReady();
                CreditCardsFragment.this.handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String data) {
                AndroidUtils.runSafely(TAG, () -> {
                    onDataReady();
                    showMessage(data);
                    loadCards();

                });
            }
        };
        repository.deleteCard(id, getClientId(), stringResultCallback);
    }

    /**
     * Follows the same pattern as deleteCard: a success shows the server's message and reloads the
     * list, so the new default flag is drawn.
     */
    private void setDefaultCard(String id) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        showProgress();
        ResultCallback<String> stringResultCallback = new ResultCallback<String>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                onDataReady();
                CreditCardsFragment.this.handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String data) {
                AndroidUtils.runSafely(TAG, () -> {
                    onDataReady();
                    showMessage(data);
                    loadCards();

                });

            }
        };
        repository.changeDefaultCard(id, getClientId(), stringResultCallback);
    }

    public static Fragment newInstance() {
        return new CreditCardsFragment();
    }

    /**
     * Asks the server for a save-card checkout and builds a SyncCheckoutHelper from the returned
     * string. The helper is kept in a field so that onActivityResult and onSaveInstanceState can
     * reach it later.
     */
    private void startAddCard() {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        showProgress();
        ResultCallback<String> stringResultCallback = new ResultCallback<String>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                onDataReady();
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String data) {

                AndroidUtils.runSafely(TAG, () -> {
                    onDataReady();
                    paymentHandler = new SyncCheckoutHelper(CreditCardsFragment.this, data, repository, CreditCardsFragment.this);
                    paymentHandler.startCheckout();
                });
            }
        };
        // The payment scheme sent with the request comes from a string resource, not from user
        // input.
        repository.createSaveCardCheckout(getClientId(), getString(StringRes.first_payment_scheme), stringResultCallback);


    }

    /**
     * On success, the card list is replaced in place and redrawn. With at least one card, the
     * no-data text is hidden and the add button shown; with zero cards, the reverse.
     */
    private void loadCards() {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        showProgress();
        ResultCallback<List<Card>> resultCallback = new ResultCallback<List<Card>>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                // This path does not call onDataReady, so here only handleResult and the
                // visibility update below react to the outcome.
                CreditCardsFragment.this.handleResult(canceled, hasMessage, message);
                AndroidUtils.runSafely(TAG, () -> {
                    // This uses whatever the adapter already holds, so a failed reload after an
                    // earlier success keeps the no-data text hidden.
                    noDataText.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                });
            }

            @Override
            public void onSuccess(List<Card> data) {
                AndroidUtils.runSafely(TAG, () -> {
                    CollectionUtils.replaceItems(cards, data);
                    adapter.notifyDataSetChanged();
                    onDataReady();
                    if (adapter.getItemCount() > 0) {
                        noDataText.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.GONE);
                    }


                });
            }
        };
        // Cards are looked up by the stored user id, while the other repository calls in this
        // class pass getClientId().
        repository.loadCards(getLocalData().getUserId(), resultCallback);

    }

    /**
     * Stores the subscription's payment mode, which getProviderMode compares against "live".
     */
    private void loadEnvironment() {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        showProgress();
        ResultCallback<Subscription> resultCallback = new ResultCallback<Subscription>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                CreditCardsFragment.this.handleResult(canceled, hasMessage, message);
                onDataReady();
            }

            @Override
            public void onSuccess(Subscription data) {
                AndroidUtils.runSafely(TAG, () -> {
                    environment = data.getPaymentMode();
                    onDataReady();
                });

            }
        };
        repository.loadSubscriptionDetail(getClientId(), resultCallback);
    }

    /**
     * Needs the view fields set in onViewCreated. The add button starts hidden and only a
     * successful loadCards with cards shows it.
     */
    private void initViews() {
        addButton.setVisibility(View.GONE);
        cardsRecycler.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        cardsRecycler.setLayoutManager(manager);
        backButton.setOnClickListener((v) -> onBackPressedAction());
        addButton.setOnClickListener((v) -> startAddCard());
    }

    /**
     * Any exception thrown while building or showing the dialog, such as one caused by a detached
     * context, is printed and swallowed.
     */
    private void showMessage(String message) {
        try {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton(StringRes.label_ok, (dialog, which) -> {
                        dialog.dismiss();
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackPressedAction() {
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());
        // Inside TransactionActivity, back goes to the activity; elsewhere the dialog is dismissed.
        if (getActivity() instanceof TransactionActivity) {
            getActivity().onBackPressed();
        } else {
            dismiss();
        }
    }

    /**
     * One ProgressDialog is created on first use and reused, so hideLoading dismisses the same
     * instance.
     */
    @Override
    public void showLoading() {
        AndroidUtils.runSafely(TAG, () -> {
            if(progressDialog == null){
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(StringRes.msg_please_wait));
            }
            progressDialog.show();
        });
    }

    @Override
    public void onUnauthorized(CharSequence message) {
        showMessage(String.valueOf(message));
    }

    public SyncCheckoutHelper getPaymentHandler() {
        return paymentHandler;
    }

    @Override
    public String getReceiverPackageName() {
        // Returns an empty string when the fragment is not attached to an activity.
        return getActivity() != null ? getActivity().getPackageName() : "";
    }

    @Override
    public void hideLoading() {
        AndroidUtils.runSafely(TAG,()->{
            if (progressDialog !=null){
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onDeleteCard(Card card) {
        // The prompt needs a context, so nothing happens while the fragment is detached.
        if (getContext() == null) return;

        new AlertDialog.Builder(getContext())
                .setMessage(StringRes.msg_delete_card)
                .setPositiveButton(StringRes.label_yes, (dialog, which) -> {
                    dialog.dismiss();
                    deleteCard(card.getId());
                })
                .setNegativeButton(StringRes.label_no, (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();

    }

    @Override
    public Intent getIntent() {
        // Falls back to a new empty Intent when detached, so callers never get null here.
        return getActivity() != null ? getActivity().getIntent() : new Intent();
    }

    @Override
    public Connect.ProviderMode getProviderMode() {
        // Only the exact string "live" selects LIVE. Any other value, such as "test" or a null
        // mode, selects TEST.
        return "live".equals(environment) ? Connect.ProviderMode.LIVE : Connect.ProviderMode.TEST;
    }

    @Override
    public void onCardClicked(Card card) {
        // Tapping the card that is already the default opens no prompt.
        if (card.isDefault() || getContext() == null) return;
        new AlertDialog.Builder(getContext())
                .setMessage(StringRes.msg_make_this_card_default)
                .setPositiveButton(StringRes.label_yes, (dialog, which) -> {
                    dialog.dismiss();
                    setDefaultCard(card.getId());
                })
                .setNegativeButton(StringRes.label_no, (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }

    /**
     * Runs after onViewCreated, so initViews can use the found views. onDataReady then hides the
     * progress bar before any load starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        onDataReady();
        // A checkout that was open when this screen was recreated gets its handler back.
        if (paymentHandler == null) {
            paymentHandler = SyncCheckoutHelper.restore(this, savedInstanceState, repository, this);
        }
        if (paymentHandler != null) {
            // restoreState is called whether the handler already existed or was just restored.
            paymentHandler.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (paymentHandler != null) {
            paymentHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (paymentHandler != null) {
            paymentHandler.saveState(outState);
        }
    }

    /**
     * Both loads run every time the fragment starts, each showing the shared progress bar.
     * Whichever finishes first hides it.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadCards();
        loadEnvironment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(IdRes.ibtBack);
        addButton = view.findViewById(IdRes.ibtAdd);
        cardsRecycler = view.findViewById(IdRes.rvCreditCards);
        noDataText = view.findViewById(IdRes.tvNoDataFound);
        progressBar = view.findViewById(IdRes.progressBar);
    }

    /**
     * Posting to the progress bar's queue lets callbacks call this from any thread.
     */
    protected void showProgress() {
        // Posts the progress bar's show step to its UI thread
        AndroidUtils.runSafely(TAG, () -> progressBar.post(progressBar::show));

    }

    @Override
    public void setIntent(Intent newIntent) {
        if (getActivity() != null) {
            getActivity().setIntent(newIntent);
        }
    }

    /**
     * Only the first entry of results is shown, in a dialog that must be closed with OK. The list
     * is reloaded so a newly saved card appears.
     */
    @Override
    public void onResults(String[] results) {
        AndroidUtils.runSafely(TAG, () -> {
            onDataReady();
            loadCards();
            new AlertDialog.Builder(getContext())
                    .setMessage(results[0])
                    .setPositiveButton(StringRes.label_ok, (dialog, which) -> {
                        dialog.dismiss();
                    }).setCancelable(false)
                    .create()
                    .show();
        });

    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_manage_credit_cards;
    }

    /**
     * Called at the end of each success callback and on delete, default-change and environment
     * failures.
     */
    @Override
    protected void onDataReady() {
        // Posts the progress bar's hide step to its UI thread
        AndroidUtils.runSafely(TAG, () -> progressBar.post(progressBar::hide));

    }
}
