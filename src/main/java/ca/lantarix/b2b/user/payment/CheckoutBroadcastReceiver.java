/*
 * Answers the checkout UI's before-submit broadcast by starting the sending activity again with
 * the same checkout id and with the aborted flag set to false, which lets the payment go ahead.
 */
package ca.lantarix.b2b.user.payment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CheckoutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT".equals(intent.getAction())) {
            String paymentBrand = intent.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_PAYMENT_BRAND");

            String checkoutId = intent.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID");

            // Names the activity to answer; the reply is addressed to it directly.
            ComponentName senderComponentName = intent.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_SENDER_COMPONENT_NAME");
// Create and configure a new an Intent to return the result to the sender.

            Intent callBackIntent = new Intent("com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT");
            callBackIntent.setComponent(senderComponentName);
            callBackIntent.setPackage(senderComponentName.getPackageName());
            // Needed because a receiver's context is not an Activity and cannot start one without
            // a new task.
            callBackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            callBackIntent.putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID", checkoutId);
            callBackIntent.putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_TRANSACTION_ABORTED", false);

// Start the sender activity with the new intent.
            context.startActivity(callBackIntent);
        }
    }
}
