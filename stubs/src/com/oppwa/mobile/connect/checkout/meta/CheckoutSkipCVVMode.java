// Stand-in for the OPPWA mobile SDK's CheckoutSkipCVVMode (a card-billing service, not available here).
package com.oppwa.mobile.connect.checkout.meta;

public enum CheckoutSkipCVVMode {
    NEVER, FOR_STORED_CARDS, ALWAYS
}
