/*
 * Gson model of the payment transaction list reply: a message and a data array of
 * PaymentTransaction entries, with getters that route the raw fields through
 * StringUtils.nullToEmpty and CollectionUtils.nonNullList.
 */
package ca.lantarix.b2b.user.payment.model;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TransactionListResponse implements Serializable {

    @SerializedName("msg")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private List<PaymentTransaction> transactions;

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public List<PaymentTransaction> getTransactions() {
        return CollectionUtils.nonNullList(transactions);
    }

}
