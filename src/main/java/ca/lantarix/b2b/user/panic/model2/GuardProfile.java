/*
 * Holds a guard's profile, read from JSON keys such as guard_id, fname, mobile and cov_picture,
 * alongside whatever UnreadCounts supplies, and returns each value through StringUtils.nullToEmpty
 * instead of the raw field.
 */
package ca.lantarix.b2b.user.panic.model2;

import ca.lantarix.b2b.user.client.api.model.UnreadCounts;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuardProfile extends UnreadCounts implements Serializable {

    public String getAddress() {
        return StringUtils.nullToEmpty(address);
    }

    public String getCovPicture() {
        return StringUtils.nullToEmpty(covPicture);
    }

    public String getFname() {
        return StringUtils.nullToEmpty(fname);
    }

    public String getGender() {
        return StringUtils.nullToEmpty(gender);
    }

    public String getGuardId() {
        return StringUtils.nullToEmpty(guardId);
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile);
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    /**
     * No setter or constructor in this class writes these fields; Gson fills them through their
     * serialized names, so a key missing from the JSON leaves its field null.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("guard_id")
    private String guardId;
    @Expose
    @SerializedName("fname")
    private String fname;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("cov_picture")
    private String covPicture;
    @Expose
    @SerializedName("gender")
    private String gender;
}
