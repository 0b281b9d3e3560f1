/*
 * Gson model of one route leg. Missing distance or duration gives a new empty TextValue, whose
 * getText returns "". For example, a leg without "duration" yields getDuration().getText() equal
 * to "". Missing addresses come back as empty strings, but steps may be null.
 */
package ca.lantarix.b2b.user.data.rest.directions.models;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A leg of a route, made of steps.
 */
public class Leg implements Serializable {
    @SerializedName("distance")
    @Expose
    private TextValue distance;
    @SerializedName("duration")
    @Expose
    private TextValue duration;
    @SerializedName("end_address")
    @Expose
    private String endAddress;
    @SerializedName("start_address")
    @Expose
    private String startAddress;
    @SerializedName("steps")
    @Expose
    private List<Step> steps = null;

    public TextValue getDistance() {
        return distance == null ? new TextValue() : distance;
    }

    public TextValue getDuration() {
        return duration == null ? new TextValue() : duration;
    }

    public String getEndAddress() {
        return StringUtils.nullToEmpty(endAddress);
    }

    public String getStartAddress() {
        return StringUtils.nullToEmpty(startAddress);
    }

    public List<Step> getSteps() {
        return steps;
    }
}
