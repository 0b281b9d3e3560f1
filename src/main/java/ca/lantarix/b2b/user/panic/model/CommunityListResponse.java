/*
 * Gson wrapper for a list of communities plus the status and message fields. All three values are
 * private and are read through getters that route them through CollectionUtils or StringUtils
 * helpers.
 */
package ca.lantarix.b2b.user.panic.model;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommunityListResponse implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private List<CommunityInfo> data;

    /**
     * The list is returned through CollectionUtils.nonNullList instead of exposing the raw field.
     */
    public List<CommunityInfo> getData() {
        return CollectionUtils.nonNullList(data);
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }
}
