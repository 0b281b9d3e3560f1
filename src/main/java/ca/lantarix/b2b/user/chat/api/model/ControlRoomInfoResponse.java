/*
 * Holds the Gson-mapped reply of the control room info request: a status, a message and the nested
 * info object. ChatService inspects the wrapper and forwards only the inner info to its caller on
 * success. The getters return the raw fields, so any value missing from the JSON comes back as
 * null.
 */
package ca.lantarix.b2b.user.chat.api.model;

import ca.lantarix.b2b.user.client.api.model.ControlRoomInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model for fetching control room info from REST API
 */
public class ControlRoomInfoResponse implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("control_room_info")
    @Expose
    private ControlRoomInfo controlRoomInfo;

    public ControlRoomInfo getControlRoomInfo() {
        return controlRoomInfo;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

}
