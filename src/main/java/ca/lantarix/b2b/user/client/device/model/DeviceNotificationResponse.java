/*
 * Wraps the notifications in the JSON data array. Gson fills the List with its own default list
 * type, and the field is null when data is missing.
 */
package ca.lantarix.b2b.user.client.device.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceNotificationResponse implements Serializable {

    @Expose
    @SerializedName("data")
    public List<DeviceNotification> notifications;

}
