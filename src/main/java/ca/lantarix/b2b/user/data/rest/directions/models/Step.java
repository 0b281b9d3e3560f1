package ca.lantarix.b2b.user.data.rest.directions.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A step of a leg, holding its polyline.
 */
public class Step implements Serializable {
    @SerializedName("polyline")
    @Expose
    private PolyLine polyline;

    /**
     * Null when the step JSON carries no "polyline" object.
     */
    public PolyLine getPolyline() {
        return polyline;
    }
}
