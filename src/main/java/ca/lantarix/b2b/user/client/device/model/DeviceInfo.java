/*
 * Describes one tracked device as Gson reads it: its identity, image and model, its own
 * coordinates, its contact numbers, an assigned guard with name and position, and its status,
 * battery, armed and alert_to strings. The fields are public and mutable. copyFrom overwrites all
 * of them with another instance's values, so an existing object can be refreshed in place. The two
 * summary methods build display text from deviceStatus and deviceBattery only.
 */
package ca.lantarix.b2b.user.client.device.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    @Expose
    @SerializedName("device_id")
    public long deviceId;

    @Expose
    @SerializedName("device_imei")
    public String deviceImei;

    @Expose
    @SerializedName("device_name")
    public String deviceName;

    /**
     * These are primitive doubles, so a missing dl_lat or dl_lng leaves 0.0, which cannot be told
     * apart from a real zero coordinate. The guard coordinates behave the same way.
     */
    @Expose
    @SerializedName("dl_lat")
    public double dlLat;
    @Expose
    @SerializedName("dl_lng")
    public double dlLng;

    @Expose
    @SerializedName("phone")
    public String phone;
    @Expose
    @SerializedName("emergency_number")
    public String emergencyNumber;
    @Expose
    @SerializedName("device_image")
    public String deviceImage;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("guard_id")
    public String guardId;
    @Expose
    @SerializedName("guard_fname")
    public String guardFname;
    @Expose
    @SerializedName("guard_lname")
    public String guardLname;
    @Expose
    @SerializedName("guard_lat")
    public double guardLat;

    @Expose
    @SerializedName("guard_lng")
    public double guardLng;

    @Expose
    @SerializedName("device_status")
    public String deviceStatus;

    @Expose
    @SerializedName("device_battery")
    public String deviceBattery;

    @Expose
    @SerializedName("armed")
    public String armed;

    /**
     * Gson builds this class through its implicit no-arg constructor, so this initializer runs and
     * "0" remains when alert_to is absent. An explicit JSON null still overwrites it with null.
     */
    @Expose
    @SerializedName("alert_to")
    public String alertTo = "0";

    @Expose
    @SerializedName("panic_id")
    public String panicId;

    @Expose
    @SerializedName("model_name")
    public String modelName;

    @Expose
    @SerializedName("created_at")
    public String createdAt;

    // Status and battery level on a single line.
    public String summaryLine() {
        // Any non-blank deviceStatus counts as Active, whatever its text. Status "0" with battery
        // "85" gives "Device status: Active, Battery 85%". A blank status with a null battery
        // gives "Device status: Inactive, Battery 0%".
        return "Device status: "
                + (StringUtils.isNotBlank(this.deviceStatus) ? "Active" : "Inactive")
                + ", Battery "
                + (StringUtils.isNotBlank(this.deviceBattery) ? this.deviceBattery : "0")
                + "%";
    }

    // Same as summaryLine, with the battery level on its own line.
    public String summaryMultiline() {
        // This repeats summaryLine's checks rather than calling it, so a change to the Active rule
        // or the battery default must be made in both.
        return "Device status: "
                + (StringUtils.isNotBlank(this.deviceStatus) ? "Active" : "Inactive")
                + ",\nBattery "
                + (StringUtils.isNotBlank(this.deviceBattery) ? this.deviceBattery : "0")
                + "%";
    }

    /**
     * Reads other's fields directly, so a null argument throws NullPointerException. The copy is
     * shallow, and both objects then share the same String references.
     */
    public void copyFrom(DeviceInfo other) {
        this.deviceId = other.deviceId;
        this.deviceImei = other.deviceImei;
        this.deviceName = other.deviceName;
        this.dlLat = other.dlLat;
        this.dlLng = other.dlLng;
        this.phone = other.phone;
        this.emergencyNumber = other.emergencyNumber;
        this.deviceImage = other.deviceImage;
        this.status = other.status;
        this.guardId = other.guardId;
        this.guardFname = other.guardFname;
        this.guardLname = other.guardLname;
        this.guardLat = other.guardLat;
        this.guardLng = other.guardLng;
        this.deviceStatus = other.deviceStatus;
        this.deviceBattery = other.deviceBattery;
        this.armed = other.armed;
        this.alertTo = other.alertTo;
        this.panicId = other.panicId;
        this.modelName = other.modelName;
        this.createdAt = other.createdAt;
    }

}
