/*
 * Gson wrapper for a list of panic alerts, with the user's admin flag and the community info
 * alongside it. The status, message and list are private and read through getters; the admin flag
 * and the community info are public fields.
 */
package ca.lantarix.b2b.user.panic.model;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PanicAlertsResponse implements Serializable {

    /**
     * Kept as a string, like PanicAlert.isAdmin.
     */
    @Expose
    @SerializedName("is_user_admin")
    public String isUserAdmin;

    @Expose
    @SerializedName("community_info")
    public CommunityInfo communityInfo;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private List<PanicAlert> data;


    public List<PanicAlert> getData() {
        return CollectionUtils.nonNullList(data);
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }
}
