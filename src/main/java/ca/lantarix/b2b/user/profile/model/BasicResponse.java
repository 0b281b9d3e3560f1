package ca.lantarix.b2b.user.profile.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model for a response of basic message string with success flag
 */
public class BasicResponse implements Serializable {

    /**
     * The success flag is kept as text rather than a boolean.
     */
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;


    /**
     * Returns an empty string, never null, when absent.
     */
    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getSuccess() {
        return StringUtils.nullToEmpty(success);
    }

}
