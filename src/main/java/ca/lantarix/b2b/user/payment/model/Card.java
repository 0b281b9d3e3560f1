/*
 * Gson model of a saved payment card, whose getters pass string fields through
 * StringUtils.nullToEmpty and derive display values.
 */
package ca.lantarix.b2b.user.payment.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("is_default")
    @Expose
    private String isDefault;

    @SerializedName("last_four")
    @Expose
    private String lastFour;

    @SerializedName("payment_brand")
    @Expose
    private String paymentBrand;

    @SerializedName("card_holder_name")
    @Expose
    private String cardHolderName;

    @SerializedName("expiry_month")
    @Expose
    private String expiryMonth;

    @SerializedName("expiry_year")
    @Expose
    private String expiryYear;

    public String getBrand() {
        return StringUtils.nullToEmpty(paymentBrand);
    }

    public String getExpiryDate() {
        // Joins month and year with a slash; for example, "07" and "27" give "07/27".
        return getExpiryMonth().concat("/").concat(getExpiryYear());
    }

    public String getExpiryMonth() {
        return StringUtils.nullToEmpty(expiryMonth);
    }

    public String getExpiryYear() {
        return StringUtils.nullToEmpty(expiryYear);
    }

    public String getMaskedNumber() {

        String res = "";
        // A blank last_four yields an empty string instead of a mask with no digits.
        if (StringUtils.isNotBlank(lastFour)) {
            res = "XXXX-XXXX-XXXX-".concat(lastFour);
        }
        return res;
    }

    public String getCardHolderName() {
        return StringUtils.nullToEmpty(cardHolderName);
    }

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public boolean isDefault() {
        // The server sends flags as strings; only "1", as compared by equalsTrimmed, marks the
        // default card.
        return StringUtils.equalsTrimmed(isDefault, "1");
    }
}
