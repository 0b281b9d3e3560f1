/*
 * Holds int resource identifiers as public constants, one assigned in a static initializer and the
 * rest inline.
 */
package ca.lantarix.b2b.user;

public final class XmlResources {
    public static final int klarna_installments_settings = 2131623940;
    public static final int klarna_invoice_settings = 2131623941;
    public static final int countrycodes;
    public static final int places_keep = 2131623942;

    static {
        countrycodes = 2131623936;
    }
}
