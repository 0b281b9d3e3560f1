/*
 * Holds three unread-message counters (control room, panic and guard) that arrive as strings. Each
 * is offered both as a string passed through nullToEmpty and as an int parsed by
 * StringUtils.parseIntOrDefault with 0 as the fallback.
 */
package ca.lantarix.b2b.user.client.api.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnreadCounts implements Serializable {
    @Expose
    @SerializedName("controlroom_unread_msg")
    private String controlRoomUnreadMsg;


    @Expose
    @SerializedName("panic_unread_msg")
    private String panicUnreadMsg;

    @Expose
    @SerializedName("guard_unread_msg")
    private String guardUnreadMsg;

    /**
     * Parses the nullToEmpty value, not the raw field, so parseIntOrDefault never receives null.
     * For example, "5" gives 5, and anything it cannot parse gives the fallback 0. The panic and
     * guard counts below work the same way.
     */
    public int getControlRoomUnreadCount() {
        return StringUtils.parseIntOrDefault(getControlRoomUnreadMsg() , 0);
    }

    public String getControlRoomUnreadMsg() {
        return StringUtils.nullToEmpty(controlRoomUnreadMsg);
    }

    public String getGuardUnreadMsg() {
        return StringUtils.nullToEmpty(guardUnreadMsg);
    }

    public String getPanicUnreadMsg() {
        return StringUtils.nullToEmpty(panicUnreadMsg);
    }

    public int getPanicUnreadCount() {
        return StringUtils.parseIntOrDefault(getPanicUnreadMsg() , 0);
    }

    public int getGuardUnreadCount() {
        return StringUtils.parseIntOrDefault(getGuardUnreadMsg() , 0);
    }
}
