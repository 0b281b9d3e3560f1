/*
 * Gson model of the notifications reply; unlike the funeral cover reply, its status is a string.
 * Gson leaves absent keys null, and each getter routes its field through a StringUtils or
 * CollectionUtils helper rather than returning it directly.
 */
package ca.lantarix.b2b.user.data.rest.notifications.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class NotificationsResponse implements Serializable {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("data")
    private List<Notification2> data;

    public List<Notification2> getData() {
        return CollectionUtils.nonNullList(data);
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }
}
