/*
 * Holds the status and msg keys Gson reads from a JSON reply into status and message; each getter
 * passes its field through StringUtils.nullToEmpty before returning it.
 */
package ca.lantarix.b2b.user.base.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("msg")
    private String message;

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }
}
