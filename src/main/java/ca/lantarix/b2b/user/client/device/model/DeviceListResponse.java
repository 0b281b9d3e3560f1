/*
 * Wraps the device list carried in the JSON data array; devices stays null when data is absent.
 */
package ca.lantarix.b2b.user.client.device.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceListResponse {

    @Expose
    @SerializedName("data")
    public ArrayList<DeviceInfo> devices;

}
