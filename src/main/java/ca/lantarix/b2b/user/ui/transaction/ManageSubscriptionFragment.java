/*
 * Shows the user's current plan, next month's plan and renewal date, and lists every available
 * plan as a card whose single button subscribes, upgrades, downgrades or unsubscribes. onStart
 * calls loadSubscription, which fetches the subscription through PaymentRepository, stores its
 * payment mode in environment and passes it to renderPlans. A button click opens a confirmation
 * dialog. Confirming calls subscribe or unsubscribe, or, for a non-free plan when no card is
 * saved, builds a checkout and hands it to a CheckoutHelper. Each success reloads the subscription
 * so the cards match the new state. The helper lives in paymentHandler and gets the activity
 * results and saved-state calls, so an open checkout survives the screen being recreated.
 */
package ca.lantarix.b2b.user.ui.transaction;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.ColorRes;
import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.payment2.PaymentRepository;
import ca.lantarix.b2b.user.payment.model.Subscription;
import ca.lantarix.b2b.user.log.Constants;
import ca.lantarix.b2b.user.payment.CheckoutHelper;
import ca.lantarix.b2b.user.payment.CheckoutView;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.oppwa.mobile.connect.provider.Connect;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ManageSubscriptionFragment extends BaseDialogFragment
        implements CheckoutView, CheckoutHelper.PaymentResultCallback {
    public static final String TAG = ManageSubscriptionFragment.class.getSimpleName();
    /**
     * One shared params instance is given to every bullet TextView that addFeatureBullets creates;
     * all bullets fill the card's width and wrap their height.
     */
    private static final LinearLayout.LayoutParams
            PLAN_LAYOUT_PARAMS = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // [BIND VIEWS]
    private ImageButton backButton;
    private CircleImageView avatarView;
    private TextView currentPlanView;
    private TextView nextPlanView;
    private TextView renewOnView;
    private LinearLayout availablePlansLayout;
    private ContentLoadingProgressBar progressBar;
    private TextView availablePlansLabel;

    /**
     * All network calls go through this one repository, so dismiss can cancel whatever is still
     * pending.
     */
    private final PaymentRepository repository =
            new PaymentRepository();

    private ProgressDialog progressDialog;

    /**
     * Starts as "live" and is replaced by the payment mode of each loaded subscription;
     * getProviderMode turns exactly "live" into LIVE and any other value into TEST.
     */
    private String environment = "live";

    /**
     * Null until startFirstPayment builds a checkout or onActivityCreated restores one; the
     * lifecycle overrides below forward calls to it only when it is set.
     */
    private CheckoutHelper paymentHandler;

    public static Fragment newInstance() {
        return new ManageSubscriptionFragment();
    }

    /**
     * The message parameter is what the user sees on success; inside onResult the callback's own
     * message argument shadows it, while onSuccess still uses this one.
     */
    private void subscribe(
            String message, String planId) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }

        showProgressBar();
        repository.subscribe(
                planId,
                getClientId(), new ResultCallback<String>() {
                    @Override
                    public void onResult(boolean success,
                                         boolean stateChanged, String message) {
                        // The progress bar is hidden before the base class handles the outcome, so
                        // it never stays on after a failed call.
                        onDataReady();
                        handleResult(success, stateChanged, message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        AndroidUtils.runSafely(TAG, () -> {
                            onDataReady();
                            showMessage(
                                    message);
                            // Reloading rebuilds the plan cards and labels so they show the new
                            // subscription state.
                            loadSubscription();
                        });
                    }
                });
    }

    /**
     * Same flow as subscribe but calls repository.unsubscribe; success shows the given message and
     * reloads the plans.
     */
    private void unsubscribe(
            String message, String planId) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }

        showProgressBar();
        repository.unsubscribe(
                planId,
                getClientId(), new ResultCallback<String>() {
                    @Override
                    public void onResult(boolean success,
                                         boolean stateChanged, String message) {
                        onDataReady();
                        handleResult(success, stateChanged, message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        AndroidUtils.runSafely(TAG, () -> {
                            onDataReady();
                            showMessage(
                                    message);
                            loadSubscription();
                        });
                    }
                });
    }

    /**
     * Adds one bullet TextView per entry; an empty array adds nothing. Padding is set in raw
     * pixels while text size is in dip, so the spacing does not scale with screen density but the
     * text does.
     */
    private void addFeatureBullets(
            LinearLayout container,
            String[] rawLines,
            int textColor) {
        for (String line : rawLines) {
            TextView view = new TextView(getContext());
            view.setLayoutParams(
                    PLAN_LAYOUT_PARAMS);
            view.setPadding(8, 8, 8, 8);
            view.setText("• " + line);
            view.setTextColor(textColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            container.addView(view);
        }
    }

    /**
     * On Yes, a plan whose type equals Constants.freeLabel, or any plan when the user already has
     * a saved card, is subscribed at once. Otherwise a first payment checkout starts. For example,
     * a paid plan with zero cards goes to startFirstPayment.
     */
    private void showSubscribeConfirmation(
            String question, String message,
            Subscription.Plan plan,
            boolean hasCards) {
        new AlertDialog.Builder(getContext())
                .setMessage(question)
                .setPositiveButton(StringRes.label_yes,
                        (dialog, which) -> {
                            dialog.dismiss();
                            if (Constants.freeLabel.equals(plan.getPlanType()) || hasCards) {
                                subscribe(message,
                                        plan.getPlanId());
                            } else {
                                startFirstPayment(message,
                                        plan.getPlanId());
                            }
                        }).setNegativeButton(StringRes.label_no,
                (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * The question names the plan through the msg_unsubscribe_confirmation format string; only Yes
     * calls unsubscribe, and No just closes the dialog.
     */
    private void showUnsubscribeConfirmation(
            String message, Subscription.Plan plan) {
        String question = String.format(getString(
                        StringRes.msg_unsubscribe_confirmation)
                , plan.getPlanName());
        new AlertDialog.Builder(getContext())
                .setMessage(question)
                .setPositiveButton(StringRes.label_yes,
                        (dialog, which) -> {
                            dialog.dismiss();
                            unsubscribe(message,
                                    plan.getPlanId());
                        }).setNegativeButton(StringRes.label_no,
                (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Asks the repository for a payment checkout using the first_payment_scheme string. The string
     * it returns goes to a new CheckoutHelper together with the plan id and success message.
     */
    private void startFirstPayment(
            String message, final String planId) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }

        showProgressBar();
        ResultCallback<String> callback =
                new ResultCallback<String>() {
                    @Override
                    public void onResult(boolean success,
                                         boolean stateChanged, String message) {
                        onDataReady();
                        handleResult(success, stateChanged, message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        AndroidUtils.runSafely(TAG, () -> {
                            onDataReady();
                            // The helper is stored before startCheckout so that onActivityResult
                            // and onSaveInstanceState can reach it while the checkout is running.
                            paymentHandler =
                                    new CheckoutHelper(
                                            ManageSubscriptionFragment.this, result,
                                            planId, message,
                                            repository, ManageSubscriptionFragment.this);
                            paymentHandler.startCheckout();
                        });
                    }
                };
        repository.createPaymentCheckout(
                planId,
                getString(StringRes.first_payment_scheme),
                getClientId(), callback);
    }

    /**
     * Runs on every onStart, after each successful subscribe or unsubscribe, and after a checkout
     * result. Unlike the other callbacks, onResult here handles the outcome before hiding the
     * progress bar.
     */
    private void loadSubscription() {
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
                        handleResult(success, stateChanged, message);
                        onDataReady();
                    }

                    @Override
                    public void onSuccess(Subscription result) {
                        AndroidUtils.runSafely(TAG, () -> {
                            // Set before rendering, so a checkout started from the new cards uses
                            // this subscription's payment mode.
                            environment = result.getPaymentMode();
                            onDataReady();
                            renderPlans(result);
                        });
                    }
                });
    }

    /**
     * Hides the progress bar, loads the user's avatar from local data with a placeholder, and
     * wires the back button to onBackPressedAction.
     */
    private void setupViews() {
        onDataReady();

        // [DISPLAY DATA IN VIEWS]
        ImageLoader.loadUrl(avatarView, getLocalData().getAvatar(),
                DrawableRes.ic_user_avatar_placeholder);
        // [LISTENERS]
        backButton.setOnClickListener(v -> onBackPressedAction());
    }

    /**
     * Any exception from building or showing the dialog is printed and swallowed, so a failed
     * message does not break the callback that asked for it.
     */
    private void showMessage(String message) {
        try {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton(StringRes.label_ok,
                            (dialog, which) -> dialog.dismiss())
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current plan name shows only when the subscription is active and the name is not blank.
     * The next plan and renewal date both need active, on and a non-blank next month plan name; if
     * any of these fails, "-" is shown.
     */
    private void renderPlans(
            Subscription subscription) {
        currentPlanView.setText(
                subscription.isSubscriptionActive()
                        && !subscription.getActivePlanName().trim().isEmpty()
                        ? subscription.getActivePlanName() : "-");
        nextPlanView.setText(
                subscription.isSubscriptionActive()
                        && subscription.isSubscriptionOn()
                        && !subscription.getNextMonthPlanName().trim().isEmpty()
                        ? subscription.getNextMonthPlanName() : "-");
        renewOnView.setText(
                subscription.isSubscriptionActive()
                        && subscription.isSubscriptionOn()
                        && !subscription.getNextMonthPlanName().trim().isEmpty()
                        ? subscription.getNextBillingDate() : "-");
        // Clears the cards of an earlier load so that reloading does not add them twice.
        availablePlansLayout.removeAllViews();
        List<Subscription.Plan> plans = subscription.getPlanDetails();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        final String subscribeMessage = getString(StringRes.label_subscribe);
        final String unsubscribeMessage = getString(StringRes.label_unsubscribe);
        final String upgradeMessage = getString(StringRes.label_upgrade);
        final String downgradeMessage = getString(StringRes.label_downgrade);
        final int planButtonColor = ContextCompat.getColor(requireContext(), ColorRes.cyan700);
        final int unsubscribeButtonColor = ContextCompat.getColor(requireContext(), ColorRes.colorAccent);
        final int textColor = ContextCompat.getColor(requireContext(), ColorRes.plan_feature_text_color);

        // Each card is inflated without attaching it, filled, and then added to the layout at the
        // end of its loop pass.
        for (final Subscription.Plan plan : plans) {
            View card = inflater.inflate(LayoutRes.holder_available_plan, availablePlansLayout, false);
            ((TextView) card.findViewById(IdRes.tvPlanName)).setText(plan.getPlanName());
            // Panic types are a comma-separated string. An empty string splits to an empty array,
            // so that card gets no bullets.
            addFeatureBullets(card.findViewById(IdRes.llPanics),
                    TextUtils.split(plan.getPanicTypes(), ","), textColor);

            final Button actionButton = card.findViewById(IdRes.btSubscription);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundColor(planButtonColor);
            // With an active subscription that is on, the highest-priced plan follows its own rule
            // below. Any other plan shows unsubscribe if it is next month's plan or is not
            // activated, and otherwise upgrade or downgrade by price. With no active subscription,
            // only activated plans get a subscribe button.
            if ((subscription.isSubscriptionOn() && subscription.isSubscriptionActive())) {
                // A plan whose id equals getHighestPricedPlanId() shows unsubscribe if it is
                // next month's plan and upgrade if it is activated; otherwise it is hidden.
                if (plan.getPlanId().equals(subscription.getHighestPricedPlanId())) {
                    if (plan.getPlanId().equals(subscription.getNextMonthPlan())) {
                        actionButton.setText(unsubscribeMessage);
                        actionButton.setTag(null);
                    } else if (plan.isActivated()) {
                        actionButton.setText(upgradeMessage);
                        actionButton.setTag("upgade_plan");
                    } else actionButton.setVisibility(View.GONE);
                } else if (plan.getPlanId().equals(subscription.getNextMonthPlan()) || !plan.isActivated()) {
                    // A null tag marks an unsubscribe button; the click handler sends any tag it
                    // does not recognise to the unsubscribe dialog.
                    actionButton.setText(unsubscribeMessage);
                    actionButton.setTag(null);
                } else {
                    try {
                        // A plan priced above the active plan gets upgrade, and any other gets
                        // downgrade. For example, 20 against an active 10 gives upgrade, and 10
                        // against 10 gives downgrade.
                        if (plan.getPlanPrice()
                                > subscription.getActivePlanDetail().getPlanPrice()) {
                            actionButton.setText(upgradeMessage);
                            actionButton.setTag("upgade_plan");
                        } else {
                            actionButton.setText(downgradeMessage);
                            actionButton.setTag("downgrade_plan");
                        }
                    } catch (Exception e) {
                        // If reading the active plan's price throws, the button falls back to a
                        // plain subscribe.
                        e.printStackTrace();
                        actionButton.setText(subscribeMessage);
                        actionButton.setTag("subscribe_plan");
                    }
                }
            } else {
                if (plan.isActivated()) {
                    actionButton.setText(subscribeMessage);
                    actionButton.setTag("subscribe_plan");
                } else actionButton.setVisibility(View.GONE);
            }
            // Unsubscribe buttons are found by comparing their label text, and get the accent
            // color in place of cyan.
            if (actionButton.getText().equals(unsubscribeMessage)) actionButton.setBackgroundColor(unsubscribeButtonColor);
            // The click action is chosen from the tag, so each case label must match its setTag
            // string exactly, including "upgade_plan". A null tag matches no case and reaches the
            // default unsubscribe branch.
            actionButton.setOnClickListener(v -> {
                switch (StringUtils.toStringOrEmpty(actionButton.getTag())) {
                    case "upgade_plan": {
                        String question = String.format(getString(StringRes.msg_upgrade_confirmation)
                                , plan.getPlanName());
                        String message = String.format(getString(StringRes.msg_plan_upgraded)
                                , plan.getPlanName());
                        // hasCards is true when the subscription reports one or more saved cards;
                        // it decides between subscribing directly and starting a checkout.
                        showSubscribeConfirmation(question, message, plan,
                                subscription.getNumberOfCards() > 0);
                        return;
                    }
                    case "downgrade_plan": {
                        String question = String.format(getString(StringRes.msg_downgrade_confirmation)
                                , plan.getPlanName());
                        String message = String.format(getString(StringRes.msg_plan_downgraded)
                                , plan.getPlanName());
                        showSubscribeConfirmation(question, message, plan,
                                subscription.getNumberOfCards() > 0);
                        return;
                    }
                    case "subscribe_plan": {
                        String question = String.format(getString(StringRes.msg_subscribe_confirmation)
                                , plan.getPlanName());
                        // Unlike the upgrade and downgrade messages, the subscribed message is not
                        // formatted with the plan name.
                        String message = getString(StringRes.msg_subscribed);
                        showSubscribeConfirmation(question, message, plan,
                                subscription.getNumberOfCards() > 0);
                        return;
                    }
                    default: {
                        showUnsubscribeConfirmation(getString(StringRes.msg_unbscribed), plan);
                    }
                }
            });
            availablePlansLayout.addView(card);
        }

        // Cards whose button is hidden are still added, so the label shows whenever the
        // subscription lists at least one plan.
        availablePlansLabel.setVisibility(availablePlansLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Inside TransactionActivity, back goes through the activity's own back handling; under any
     * other host the dialog is simply dismissed.
     */
    @Override
    protected void onBackPressedAction() {
        // [HIDE KEYBOARD]
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());
        // [HANDLE BACK ACTION]
        if (getActivity() instanceof TransactionActivity) {
            getActivity().onBackPressed();
        } else {
            dismiss();
        }
    }

    /**
     * The dialog is created on first use and reused, so repeated show and hide calls work on one
     * instance.
     */
    @Override
    public void showLoading() {
        AndroidUtils.runSafely(TAG, () -> {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(
                        getString(StringRes.msg_please_wait));
            }
            progressDialog.show();
        });
    }

    @Override
    public void onUnauthorized(CharSequence message) {
        showMessage(String.valueOf(message));
    }

    public CheckoutHelper getPaymentHandler() {
        return paymentHandler;
    }

    /**
     * Returns an empty string when the fragment is detached from its activity.
     */
    @Override
    public String getReceiverPackageName() {
        return getActivity() != null ? getActivity()
                .getPackageName() : "";
    }

    @Override
    public void hideLoading() {
        AndroidUtils.runSafely(TAG,
                () -> {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                });
    }

    /**
     * Pending repository requests are cancelled after the dialog is dismissed, so their callbacks
     * are not delivered to a closed screen.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        repository.cancelPendingRequests();
    }

    /**
     * When detached, a new empty Intent is returned instead of the activity's intent.
     */
    @Override
    public Intent getIntent() {
        return getActivity() != null ? getActivity()
                .getIntent() : new Intent();
    }

    @Override
    public Connect.ProviderMode getProviderMode() {
        return "live".equals(environment) ? Connect.ProviderMode.LIVE
                : Connect.ProviderMode.TEST;
    }

    /**
     * Called with the outcome of a checkout. It shows the message and reloads the subscription, so
     * a completed payment appears in the plan cards.
     */
    @Override
    public void onResult(String message) {
        AndroidUtils.runSafely(TAG, () -> {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton(
                            StringRes.label_ok, (dialog, which) -> dialog.dismiss())
                    .create().show();
            loadSubscription();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // paymentHandler is assigned in startFirstPayment, or here from the saved state of a
        // checkout that was open when this screen was recreated.
        setupViews();
        // Restores only when no handler exists yet, so a handler built in this instance is not
        // replaced. The null check then skips restoreState when there is still no handler.
        if (null == paymentHandler)
            paymentHandler = CheckoutHelper.restore(this, savedInstanceState, repository, this);
        if (null != paymentHandler)
            paymentHandler.restoreState(savedInstanceState);
    }

    /**
     * Activity results are passed to the checkout helper when one exists; otherwise they are
     * ignored.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != paymentHandler)
            paymentHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the helper's state into the same bundle that onActivityCreated later passes to
     * CheckoutHelper.restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != paymentHandler)
            paymentHandler.saveState(outState);
    }

    /**
     * Reloading on every start refreshes the plans each time the screen becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadSubscription();
    }

    /**
     * The views are bound here, before onActivityCreated and onStart, because setupViews and the
     * load callbacks use them.
     */
    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(IdRes.ibtBack);
        avatarView = view.findViewById(IdRes.civAvatar);
        currentPlanView = view.findViewById(IdRes.tvCurrentPlan);
        nextPlanView = view.findViewById(IdRes.tvNextPlan);
        renewOnView = view.findViewById(IdRes.tvRenewOn);
        availablePlansLayout = view.findViewById(IdRes.llAvailablePlans);
        progressBar = view.findViewById(IdRes.progressBar);
        availablePlansLabel = view.findViewById(IdRes.tvAvailablePlansLabel);
    }

    /**
     * The show is posted to the progress bar's own queue and wrapped in AndroidUtils.runSafely, so
     * it can be called from repository callbacks.
     */
    protected void showProgressBar() {
        AndroidUtils.runSafely(TAG,
                () -> progressBar.post(progressBar::show));
    }

    /**
     * Ignored when the fragment has no activity.
     */
    @Override
    public void setIntent(Intent intent) {
        if (getActivity() != null) getActivity().setIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_manage_subscription;
    }

    /**
     * Mirrors showProgressBar: the hide is posted to the bar and wrapped in runSafely.
     */
    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG,
                () -> progressBar.post(progressBar::hide));
    }
}
