/*
 * PanicInfo is a read-only model that Gson fills from the JSON keys cov_picture, fname, sender_id,
 * mobile and panic_id. It has no setters, so its values come only from deserialization. Each
 * getter passes its field through StringUtils.nullToEmpty.
 */
package ca.lantarix.b2b.user.data.common;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanicInfo implements Serializable {

    @SerializedName("cov_picture")
    @Expose
    private String picture;

    @SerializedName("fname")
    @Expose
    private String fullName;

    @SerializedName("sender_id")
    @Expose
    private String senderId;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("panic_id")
    @Expose
    private String panicId;

    /**
     * The stored field is left as it is; only the returned value goes through nullToEmpty.
     */
    public String getPicture() {
        return StringUtils.nullToEmpty(picture);
    }

    public String getFullName() {
        return StringUtils.nullToEmpty(fullName);
    }

    public String getSenderId() {
        return StringUtils.nullToEmpty(senderId);
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile);
    }

    public String getPanicId() {
        return StringUtils.nullToEmpty(panicId);
    }
}
