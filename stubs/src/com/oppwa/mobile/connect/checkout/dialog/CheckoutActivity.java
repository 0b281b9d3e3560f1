// Stand-in for the OPPWA mobile SDK's CheckoutActivity (card billing: no payment can be made here):
// it shows nothing and finishes at once with the SDK's "cancelled" result (RESULT_CANCELED). Only a
// test's own call to setNextCheckoutPaid(true) makes the next checkout finish paid (RESULT_OK with
// a SYNC transaction and the checkout's resource path); nothing else answers paid.
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;

public class CheckoutActivity extends Activity {
    public static final int REQUEST_CODE_CHECKOUT = 242;
    public static final int RESULT_OK = 100;
    public static final int RESULT_CANCELED = 101;
    public static final int RESULT_ERROR = 102;

    public static final String CHECKOUT_RESULT_TRANSACTION = "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_TRANSACTION";
    public static final String CHECKOUT_RESULT_RESOURCE_PATH = "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH";
    public static final String CHECKOUT_RESULT_ERROR = "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR";

    public static final String EXTRA_CHECKOUT_ID = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID";
    public static final String EXTRA_PAYMENT_BRANDS = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_PAYMENT_BRANDS";
    public static final String EXTRA_PROVIDER_MODE = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_PROVIDER_MODE";
    public static final String EXTRA_SKIP_CVV_MODE = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_SKIP_CVV_MODE";
    public static final String EXTRA_RECEIVER = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_RECEIVER";

    private static volatile boolean nextCheckoutPaid;

    /** Test hook: makes the next checkout (only that one) answer paid. */
    public static void setNextCheckoutPaid(boolean paid) {
        nextCheckoutPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub never reads the brands, provider mode, CVV mode or receiver from the Intent,
        // and it never returns RESULT_ERROR, which the SDK can return.
        boolean paid = nextCheckoutPaid;
        nextCheckoutPaid = false;
        if (paid) {
            String checkoutId = getIntent().getStringExtra(EXTRA_CHECKOUT_ID);
            Intent result = new Intent();
            result.putExtra(CHECKOUT_RESULT_TRANSACTION, new Transaction(TransactionType.SYNC));
            result.putExtra(CHECKOUT_RESULT_RESOURCE_PATH, "/v1/checkouts/" + checkoutId + "/payment");
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED, new Intent());
        }
        finish();
    }
}
