/*
 * Holds one device notification as Gson reads it: the device's name, image and model, the
 * notification text and its created_at value, all kept as strings.
 */
package ca.lantarix.b2b.user.client.device.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceNotification implements Serializable {

    @Expose
    @SerializedName("device_name")
    public String deviceName;

    @Expose
    @SerializedName("notification_text")
    public String notificationText;

    @Expose
    @SerializedName("created_at")
    public String createdAt;

    @Expose
    @SerializedName("device_image")
    public String deviceImage;

    @Expose
    @SerializedName("model_name")
    public String modelName;

}
