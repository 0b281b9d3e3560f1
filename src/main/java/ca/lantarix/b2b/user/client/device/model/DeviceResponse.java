/*
 * Wraps a reply about a single device: a status read as an int, a msg text, and one DeviceInfo
 * under data. A missing status leaves statusCode at 0.
 */
package ca.lantarix.b2b.user.client.device.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceResponse {

    @Expose
    @SerializedName("status")
    public int statusCode;

    @Expose
    @SerializedName("msg")
    public String message;

    @Expose
    @SerializedName("data")
    public DeviceInfo data;

}
