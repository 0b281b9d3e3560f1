/*
 * Gson wrapper for a single community's info together with the server status and message. Status
 * and message stay private and are read through getters; the community object is a public field.
 */
package ca.lantarix.b2b.user.panic.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommunityInfoResponse implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("community_info")
    public CommunityInfo communityInfo;

    public String getMsg() {
        // The raw value is run through StringUtils.nullToEmpty before it is returned to callers.
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

}
