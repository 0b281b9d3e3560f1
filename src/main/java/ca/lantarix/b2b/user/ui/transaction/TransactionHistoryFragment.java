/*
 * A hub screen with buttons to manage the subscription, manage credit cards and view payment
 * history. Each button asks the hosting TransactionActivity to show its screen and does nothing
 * under any other host. Views are bound in onViewCreated, and listeners plus the avatar are set in
 * onActivityCreated with the credit card button hidden. onStart then loads the subscription and
 * shows that button only when the user has at least one saved card.
 */
package ca.lantarix.b2b.user.ui.transaction;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.payment2.PaymentRepository;
import ca.lantarix.b2b.user.payment.model.Subscription;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class TransactionHistoryFragment extends BaseDialogFragment {
    public static final String TAG = TransactionHistoryFragment.class.getSimpleName();

    /**
     * Back navigation cancels this repository's pending requests.
     */
    private final PaymentRepository repository =
            new PaymentRepository();
    private ImageButton backButton;
    private CircleImageView avatarView;
    private Button manageSubscriptionButton;
    private Button manageCreditCardsButton;
    private Button paymentHistoryButton;
    private ContentLoadingProgressBar progressBar;

    public static Fragment newInstance() {
        return new TransactionHistoryFragment();
    }

    private void showCreditCardsButton() {
        manageCreditCardsButton.setVisibility(View.VISIBLE);
    }

    private void hideCreditCardsButton() {
        manageCreditCardsButton.setVisibility(View.GONE);
    }

    /**
     * Fetches the subscription only to count its saved cards. On failure the progress bar is
     * hidden and the base class handles the message, and the credit card button keeps its current
     * visibility.
     */
    private void loadSubscriptionState() {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }

        showProgressBar();
        repository.loadSubscriptionDetail(
                getClientId(),
                new ResultCallback<Subscription>() {
                    @Override
                    public void onResult(boolean success,
                                         boolean stateChanged, String message) {
                        onDataReady();
                        handleResult(success, stateChanged, message);
                    }

                    @Override
                    public void onSuccess(Subscription result) {
                        AndroidUtils.runSafely(TAG, () -> {
                            onDataReady();
                            // For example, zero cards hides the button and two cards shows it.
                            if (result.getNumberOfCards() > 0)
                                showCreditCardsButton();
                            else hideCreditCardsButton();
                        });
                    }
                });
    }

    /**
     * Each navigation click checks the host type first, so under a different activity the buttons
     * do nothing instead of failing a cast.
     */
    private void setupListeners() {
        backButton.setOnClickListener(v -> onBackPressedAction());
        manageSubscriptionButton.setOnClickListener(v -> {
            if (getActivity() instanceof TransactionActivity) {
                TransactionActivity transactionActivity =
                        (TransactionActivity) getActivity();
                transactionActivity.showManageSubscription();
            }
        });
        manageCreditCardsButton.setOnClickListener(v -> {
            if (getActivity() instanceof TransactionActivity) {
                TransactionActivity transactionActivity =
                        (TransactionActivity) getActivity();
                transactionActivity.showCreditCards();
            }
        });
        paymentHistoryButton.setOnClickListener(v -> {
            if (getActivity() instanceof TransactionActivity) {
                TransactionActivity transactionActivity =
                        (TransactionActivity) getActivity();
                transactionActivity.showPaymentHistory();
            }
        });

        ImageLoader.loadUrl(avatarView, getLocalData().getAvatar(),
                DrawableRes.ic_user_avatar_placeholder);
        // Starts hidden so the card screen cannot be opened before the loaded subscription
        // confirms a saved card.
        hideCreditCardsButton();
    }

    @Override
    protected void onBackPressedAction() {
        // [HIDE KEYBOARD]
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());

        // The load is cancelled before the screen leaves, so its callback does not act on a screen
        // that is gone.
        repository.cancelPendingRequests();

        // [HANDLE BACK ACTION]
        if (getActivity() instanceof TransactionActivity) {
            getActivity().onBackPressed();
        } else {
            dismiss();
        }
    }

    /**
     * The show is posted to the progress bar's queue and wrapped in AndroidUtils.runSafely, so
     * repository callbacks can call it.
     */
    protected void showProgressBar() {
        AndroidUtils.runSafely(TAG,
                () -> progressBar.post(progressBar::show));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
    }

    /**
     * Loading again on every start updates the credit card button after the user returns from
     * another screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadSubscriptionState();
    }

    /**
     * Binding happens here so the views exist before setupListeners and the onStart load use them.
     */
    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(IdRes.ibtBack);
        avatarView = view.findViewById(IdRes.civAvatar);
        manageSubscriptionButton = view.findViewById(IdRes.btManageSubscription);
        manageCreditCardsButton = view.findViewById(IdRes.btManageCreditCards);
        paymentHistoryButton = view.findViewById(IdRes.btPaymentHistory);
        progressBar = view.findViewById(IdRes.progressBar);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_transaction_history;
    }

    /**
     * Hides the progress bar through the same posted, runSafely-wrapped path as showProgressBar.
     */
    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG,
                () -> progressBar.post(progressBar::hide));
    }
}
