/*
 * Models the server's reply to a location post: a status string, a message, an is_active_panic
 * flag, a pending_notification string and a nested panic_data object of unread counts. The getters
 * replace absent values with empty strings, false or a new empty UnreadCounts.
 */
package ca.lantarix.b2b.user.client.api.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanicResponse implements Serializable {
    @Expose
    @SerializedName("status")
    private String status;


    @SerializedName("is_active_panic")
    private Boolean activePanic;

    @Expose
    @SerializedName("msg")
    private String message;

    @SerializedName("pending_notification")
    private String pendingNotification;

    @Expose
    @SerializedName("panic_data")
    private UnreadCounts panicData;

    public String pendingNotification() {
        return StringUtils.nullToEmpty(this.pendingNotification);
    }

    public String getMessage() {
        return StringUtils.nullToEmpty(message);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    public UnreadCounts getPanicData() {
        // When panic_data is absent, each call builds and returns a new, unstored UnreadCounts.
        // Callers can then chain count getters without a null check.
        return panicData != null ? panicData : new UnreadCounts();
    }

    public boolean isActivePanic() {
        // The field is a boxed Boolean, so it is null when the key is missing, and this method
        // reads null as false.
        return activePanic != null && activePanic;
    }

    public void acceptControlRoom(ControlRoomInfo controlRoom) {

    }
}
