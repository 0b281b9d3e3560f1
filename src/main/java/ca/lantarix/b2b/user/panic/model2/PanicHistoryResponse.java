/*
 * Wraps a panic-history reply made of status and msg strings plus a list of PanicHistoryItem under
 * data.
 */
package ca.lantarix.b2b.user.panic.model2;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PanicHistoryResponse implements Serializable{

    /**
     * The list goes through CollectionUtils.nonNullList instead of being returned raw, so callers
     * get that method's result even when data was absent from the JSON.
     */
    public List<PanicHistoryItem> getData() {
        return CollectionUtils.nonNullList(data);
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private List<PanicHistoryItem> data;
}
