/*
 * Gson fills the single field from the "points" key; when the JSON has no such key, getPoints
 * returns null.
 */
package ca.lantarix.b2b.user.data.rest.directions.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The encoded polyline of a step.
 */
public class PolyLine implements Serializable {
    @SerializedName("points")
    @Expose
    private String points;

    /**
     * The points in the encoded polyline format that PolyUtil.decode reads.
     */
    public String getPoints() {
        return points;
    }
}
