/*
 * Runs an OPPWA checkout whose outcome registers a card for the client, and passes the backend's
 * string array to the callback. It follows the same flow as CheckoutHelper: startCheckout launches
 * under request code 242, onActivityResult fetches at once for a sync transaction, and otherwise
 * onNewIntent fetches once an intent with the payment scheme arrives. Only the checkout id and
 * resource path are saved, so restore needs the id, and restoreState must follow it to bring back
 * the path.
 */
package ca.lantarix.b2b.user.payment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.payment2.PaymentRepository;
import ca.lantarix.b2b.user.log.Constants;
import ca.lantarix.b2b.user.utils.NetworkUtils;

import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSkipCVVMode;
import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;

public final class SyncCheckoutHelper {

    @FunctionalInterface
    public interface PaymentResultsCallback {
        /**
         * Gets the array the card registration returned, unchanged.
         */
        void onResults(String[] results);
    }

    /**
     * Non-null only after a successful checkout result or a restored state; onNewIntent needs it
     * before fetching.
     */
    private String resourcePath;
    private final CheckoutView host;
    private final String checkoutId;
    private final PaymentRepository paymentApi;
    private final PaymentResultsCallback callback;

    public SyncCheckoutHelper(CheckoutView host, String checkoutId, PaymentRepository paymentApi,
                              PaymentResultsCallback callback) {
        this.host = host;
        this.checkoutId = checkoutId;
        this.callback = callback;
        this.paymentApi = paymentApi;
    }

    /**
     * Builds the same settings as CheckoutHelper: stored cards skip the CVV, and the mode comes
     * from the host.
     */
    private CheckoutSettings createSettings(String checkoutId) {
        return new CheckoutSettings(checkoutId, Constants.supportedCardBrands,
                host.getProviderMode())
                .setSkipCVVMode(CheckoutSkipCVVMode.FOR_STORED_CARDS);
    }

    /**
     * Compares against the first_payment_scheme string; an intent without a scheme never matches.
     */
    private final boolean isPaymentIntent(Intent intent) {
        String scheme = host.getString(StringRes.first_payment_scheme);
        return scheme.equals(intent.getScheme());
    }

    /**
     * Checks the network first, then registers the card for this client and hides loading on every
     * reply. An unauthorized reply goes to the host, any other failure shows the internet issue,
     * and success forwards the data.
     */
    private void fetchResult() {
        if (!NetworkUtils.isNetworkConnected(host.getActivity())) {
            host.showInternetIssue();
            return;
        }
        host.showLoading();
        paymentApi.registerCard(checkoutId, host.getClientId(), new ResultCallback<String[]>() {
            @Override
            public void onSuccess(String[] data) {
                host.hideLoading();
                callback.onResults(data);
            }

            @Override
            public void onResult(boolean isSuccess, boolean isUnAuthorized, String message) {
                host.hideLoading();
                if (isUnAuthorized) {
                    host.onUnauthorized(message);
                } else if (!isSuccess) {
                    host.showInternetIssue();
                }
            }
        });
    }

    private void showErrorRes(int message) {
        try {
            showDialog(host.getString(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(String message) {
        try {
            AlertDialog ad = new AlertDialog.Builder(host.getActivity())
                    .setMessage(message)
                    .setPositiveButton("OK", (dialog, id) -> dialog.dismiss())
                    .create();
            ad.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request 242. Result 100 stores the resource path and falls through to
     * fetchResult for a sync transaction, or for any other type once the host's intent already has
     * the payment scheme. 102 shows the payment error dialog, 101 returns quietly, and other codes
     * show the server error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 242) return;
        host.hideLoading();
        switch (resultCode) {
            case 100:
                Transaction transaction = data.getParcelableExtra(
                        "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_TRANSACTION");
                resourcePath = data.getStringExtra(
                        "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH");
                // An async transaction is asked for once its redirect has come (onNewIntent).
                if (transaction.getTransactionType() == TransactionType.SYNC) {
                } else if (!isPaymentIntent(host.getIntent())) return;
                break;
            case 102:
                PaymentError error = data.getParcelableExtra(
                        "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR");
                showErrorRes(StringRes.msg_payment_error);
                return;
            case 101:
                return;
            default:
                host.showMessageRes(StringRes.msg_server_error);
                return;
        }
        fetchResult();
    }

    /** The helper of the checkout whose state saveState kept, or null when it kept none. */
    public static SyncCheckoutHelper restore(CheckoutView host, Bundle savedInstanceState,
                                             PaymentRepository paymentApi,
                                             PaymentResultsCallback callback) {
        // A missing bundle or a missing id both give null.
        String checkoutId = null == savedInstanceState ? null
                : savedInstanceState.getString("STATE_CHECKOUT_ID");
        return null == checkoutId ? null
                : new SyncCheckoutHelper(host, checkoutId, paymentApi, callback);
    }

    /**
     * Pairs with saveState's resource path entry.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState)
            resourcePath = savedInstanceState.getString("STATE_RESOURCE_PATH");
    }

    public void onNewIntent(Intent intent) {
        // Stored on the host before the check, so a later onActivityResult reads this intent.
        host.setIntent(intent);
        if (null != resourcePath && isPaymentIntent(intent)) fetchResult();
    }

    public void saveState(Bundle outState) {
        outState.putString("STATE_RESOURCE_PATH", resourcePath);
        outState.putString("STATE_CHECKOUT_ID", checkoutId);
    }

    /**
     * The receiver's component is built from the host's package name so the checkout UI can reach
     * CheckoutBroadcastReceiver before it submits.
     */
    public void startCheckout() {
        CheckoutSettings settings = createSettings(checkoutId);
        ComponentName componentName = new ComponentName(host.getReceiverPackageName(),
                CheckoutBroadcastReceiver.class.getName());
        Intent intent = settings.createCheckoutActivityIntent(host.getActivity(), componentName);
        host.startActivityForResult(intent, 242);
    }
}
