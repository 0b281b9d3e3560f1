// Stand-in for the OPPWA mobile SDK's CheckoutSettings (a card-billing service, not available here):
// the checkout id, card brands and mode, put into the Intent that opens the stand-in CheckoutActivity.
package com.oppwa.mobile.connect.checkout.meta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.provider.Connect;

import java.util.ArrayList;
import java.util.Set;

/**
 * Writes the checkout id, the brands and both modes as separate Intent extras, with enums as their
 * names and the CVV mode NEVER unless set; the OPPWA SDK's class has far more settings.
 */
public class CheckoutSettings {
    private final String checkoutId;
    private final Set<String> paymentBrands;
    private final Connect.ProviderMode providerMode;
    private CheckoutSkipCVVMode skipCVVMode = CheckoutSkipCVVMode.NEVER;

    public CheckoutSettings(String checkoutId, Set<String> paymentBrands, Connect.ProviderMode providerMode) {
        this.checkoutId = checkoutId;
        this.paymentBrands = paymentBrands;
        this.providerMode = providerMode;
    }

    public CheckoutSettings setSkipCVVMode(CheckoutSkipCVVMode skipCVVMode) {
        this.skipCVVMode = skipCVVMode;
        return this;
    }

    public Intent createCheckoutActivityIntent(Context context, ComponentName receiver) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra(CheckoutActivity.EXTRA_CHECKOUT_ID, checkoutId);
        intent.putStringArrayListExtra(CheckoutActivity.EXTRA_PAYMENT_BRANDS, new ArrayList<>(paymentBrands));
        intent.putExtra(CheckoutActivity.EXTRA_PROVIDER_MODE, providerMode.name());
        intent.putExtra(CheckoutActivity.EXTRA_SKIP_CVV_MODE, skipCVVMode.name());
        intent.putExtra(CheckoutActivity.EXTRA_RECEIVER, receiver);
        return intent;
    }
}
