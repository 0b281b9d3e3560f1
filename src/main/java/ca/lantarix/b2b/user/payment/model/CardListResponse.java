/*
 * Gson model of the saved-card list reply: isSuccess is true when the success string matches "1",
 * and getCardList passes the raw list through CollectionUtils.nonNullList.
 */
package ca.lantarix.b2b.user.payment.model;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CardListResponse implements Serializable {

    @SerializedName("success")
    @Expose
    private String success;

    @SerializedName("card_list")
    @Expose
    private List<Card> cardList;

    public List<Card> getCardList() {
        return CollectionUtils.nonNullList(cardList);
    }

    public boolean isSuccess() {
        return StringUtils.equalsTrimmed(success, "1");
    }
}
