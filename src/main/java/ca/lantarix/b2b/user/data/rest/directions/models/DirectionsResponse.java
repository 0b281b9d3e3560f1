/*
 * Gson model of a directions reply, holding a list of routes and a status string. Routes stays
 * null when the reply has no "routes" key.
 */
package ca.lantarix.b2b.user.data.rest.directions.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DirectionsResponse implements Serializable {
    @SerializedName("routes")
    @Expose
    private List<Route> routes = null;
    @SerializedName("status")
    @Expose
    private String status;

    public List<Route> getRoutes() {
        return routes;
    }

    public String getStatus() {
        return status;
    }
}
