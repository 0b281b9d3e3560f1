package ca.lantarix.b2b.user.profile.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model for response for status
 */
public final class StatusResponse implements Serializable {

    /**
     * Same shape as BasicResponse: success is text, not a boolean.
     */
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;


    /**
     * Never returns null; absent fields read as empty.
     */
    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getSuccess() {
        return StringUtils.nullToEmpty(success);
    }

}
