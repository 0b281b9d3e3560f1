/*
 * Gson model for a route reply that pairs the alerting client's PanicAlert with directions
 * polyline data, a status and a message.
 */
package ca.lantarix.b2b.user.panic.model;

import ca.lantarix.b2b.user.data.rest.directions.models.DirectionsResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PanicRouteResponse {

    @Expose
    @SerializedName("client_info")
    public PanicAlert clientInfo;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("polyline_data")
    public DirectionsResponse polylineData;

    @Expose
    @SerializedName("msg")
    public String msg;

    public int elapsed;

}
