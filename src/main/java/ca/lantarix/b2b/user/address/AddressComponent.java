package ca.lantarix.b2b.user.address;

import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.Serializable;

/**
 * A wrapper for a json address component of a geocode response.
 * Use {@link #getDisplayName()} to get name and {@link #getShortName()} to get short name
 * of component
 */
public class AddressComponent implements Serializable {

    @com.google.gson.annotations.SerializedName("long_name")
    @com.google.gson.annotations.Expose
    private String longName;

    @com.google.gson.annotations.SerializedName("short_name")
    @com.google.gson.annotations.Expose
    private String shortName;


    /**
     * Both getters return empty text instead of null.
     */
    public String getLongName() {
        return StringUtils.nullToEmpty(longName);
    }

    /**
     * Falls back to the short name when the long name is null or empty, and never returns null.
     */
    public String getDisplayName() {

        return getLongName().isEmpty() ? getShortName() : getLongName();

    }

    public String getShortName() {
        return StringUtils.nullToEmpty(shortName);
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
