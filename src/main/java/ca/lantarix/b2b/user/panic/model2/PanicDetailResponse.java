/*
 * Wraps a panic-detail reply made of status and msg strings plus a nested PanicGuardDetail under
 * data.
 */
package ca.lantarix.b2b.user.panic.model2;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanicDetailResponse implements Serializable {

    public PanicGuardDetail getData() {
        // A missing data object yields a new, unstored PanicGuardDetail on every call, so state
        // cached inside it, such as its LatLng, is rebuilt each time.
        return data == null ? new PanicGuardDetail() : data;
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
    private PanicGuardDetail data;
}
