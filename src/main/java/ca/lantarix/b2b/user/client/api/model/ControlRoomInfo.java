/*
 * Holds a control room's id, mobile number and picture, as Gson reads them from control_room_id,
 * mobile and cov_picture. Every getter passes its field through StringUtils.nullToEmpty instead of
 * returning it raw. Implementing Serializable lets instances go through Java serialization.
 */
package ca.lantarix.b2b.user.client.api.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ControlRoomInfo implements Serializable {
    @Expose
    @SerializedName("control_room_id")
    private String controlRoomId;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("cov_picture")
    private String covPicture;

    public String getCovPicture() {
        return StringUtils.nullToEmpty(covPicture);
    }

    public String getControlRoomId() {
        return StringUtils.nullToEmpty(controlRoomId);
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile);
    }
}
