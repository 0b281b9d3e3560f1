/*
 * Hosts the transaction screens in one frame built in code: the history screen is placed first,
 * and the credit card, payment history and subscription screens are swapped in over it. Payment
 * redirects that arrive through onNewIntent go to the checkout helper of whichever payment
 * fragment is found by tag, trying subscription management first and then credit cards. The launch
 * mode extra set in start decides whether subscription management opens right away.
 */
package ca.lantarix.b2b.user.ui.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.ColorRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseActivity;
import ca.lantarix.b2b.user.creditcards.CreditCardsFragment;
import ca.lantarix.b2b.user.payment.CheckoutHelper;
import ca.lantarix.b2b.user.payment.SyncCheckoutHelper;
import ca.lantarix.b2b.user.ui.transaction.history.PaymentHistoryFragment;

public class TransactionActivity extends BaseActivity {

    // Forwards payment redirects to whichever payment screen is currently shown
    private void handlePaymentIntent(Intent intent) {
        // Only intents whose data starts with the configured payment scheme are forwarded; all
        // others are left to the base class.
        if(intent.getData() != null && intent.getData()
                .toString().startsWith(getString(StringRes.first_payment_scheme))) {

            Fragment subscriptionFragment = getSupportFragmentManager()
                    .findFragmentByTag(ManageSubscriptionFragment.TAG);

            // instanceof is false for null, so when no subscription fragment is present the credit
            // card screen is tried instead.
            if(subscriptionFragment instanceof ManageSubscriptionFragment) {
                CheckoutHelper helper =
                        ((ManageSubscriptionFragment) subscriptionFragment).getPaymentHandler();

                if(helper != null)  helper.onNewIntent(intent);
            }
            else {
                Fragment cardFragment = getSupportFragmentManager()
                        .findFragmentByTag(CreditCardsFragment.TAG);

                if(cardFragment instanceof CreditCardsFragment) {
                    try {
                        SyncCheckoutHelper helper = ((CreditCardsFragment) cardFragment).getPaymentHandler();
                        if(helper != null)  helper.onNewIntent(intent);
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }
    }

    /**
     * launch_mode 1 opens subscription management over the history; any other value, including a
     * missing extra, shows only the history.
     */
    public static void start(Context context, final int launchMode) {
        Intent intent = new Intent(context, TransactionActivity.class);
        intent.putExtra("launch_mode", launchMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Every fragment swap below targets this fixed id, and restored fragments find their
        // container by the same id after recreation.
        frame.setId(786);
        frame.setBackgroundColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
        setContentView(frame);

        // A recreated activity gets its screens and back stack back from the fragment manager.
        if(savedInstanceState != null) return;
        // Runs only on a first creation, so the history screen is placed once.
        replaceFragment(786, TransactionHistoryFragment.newInstance());

        int launchMode = getIntent().getIntExtra("launch_mode", 0);
        if(launchMode == 1) showManageSubscription();
    }

    @Override
    protected void onDataReady() {

    }

    public void showCreditCards() {
        // One back stack entry is popped before the new screen is added, so moving between these
        // screens replaces the one shown instead of stacking them.
        getSupportFragmentManager().popBackStack();
        replaceFragmentFade(786, CreditCardsFragment.newInstance(), CreditCardsFragment.TAG, true, true);
    }

    public void showPaymentHistory() {
        getSupportFragmentManager().popBackStack();
        replaceFragmentFade(786, PaymentHistoryFragment.newInstance(), PaymentHistoryFragment.TAG, true, true);
    }

    public void showManageSubscription() {
        getSupportFragmentManager().popBackStack();
        replaceFragmentFade(786, ManageSubscriptionFragment.newInstance(), ManageSubscriptionFragment.TAG, true, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Forwarding failures are only printed, so super.onNewIntent still runs.
            handlePaymentIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onNewIntent(intent);
    }
}
