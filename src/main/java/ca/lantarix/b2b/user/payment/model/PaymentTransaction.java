/*
 * Gson model for one payment history entry. Its getters turn missing JSON values into empty
 * strings and build display text: a masked card number from the last four digits, and the amount
 * followed by a currency symbol.
 */
package ca.lantarix.b2b.user.payment.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One payment history row. The amount stays the server's string and is never parsed as a number.
 */
public class PaymentTransaction implements Serializable {
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("payment_status")
    @Expose
    private String paymentStatus;

    @SerializedName("transaction_amt")
    @Expose
    private String amount;

    @SerializedName("last_four")
    @Expose
    private String lastFour;

    /**
     * Fixed symbol appended after the amount.
     */
    private String getCurrencySymbol() {
        // The same symbol is used for every row, whatever currency the server charged in.
        return "R";
    }

    public String getCreatedAt() {
        return StringUtils.nullToEmpty(createdAt);
    }

    public String getMaskedNumber() {
        String res = "";
        // No last four digits gives "", not a partial mask.
        if (StringUtils.isNotBlank(lastFour)) {
            // For lastFour "4242" this gives "XXXX-XXXX-XXXX-4242"; the digits are used as sent,
            // with no check on their length.
            res = "XXXX-XXXX-XXXX-".concat(lastFour);
        }
        return res;
    }

    public String getPaymentStatus() {
        return StringUtils.nullToEmpty(paymentStatus);
    }

    public String getAmount() {
        return StringUtils.nullToEmpty(amount);
    }

    public String getFormattedAmount() {
        // " 150.00 " becomes "150.00 R". A blank or missing amount gives "" with no symbol.
        String str = getAmount().trim();
        try {
            if (str.isEmpty())
                str = "";
            else
                str = str.concat(" ").concat(getCurrencySymbol());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
