/*
 * Carries one guard's response to a panic: panic, guard and status ids, plus name, picture, mobile
 * and a position sent as latitude and longitude strings. The two coordinate getters parse those
 * strings to doubles, and getLatLng combines them into a map LatLng that it keeps in a field with
 * no JSON mapping after the first call.
 */
package ca.lantarix.b2b.user.panic.model2;

import ca.lantarix.b2b.user.client.api.model.UnreadCounts;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PanicGuardDetail extends UnreadCounts {
    /**
     * Tag passed to Logger when a coordinate fails to parse.
     */
    private static final String TAG = PanicGuardDetail.class.getSimpleName();

    public String getGuardPic() {
        return StringUtils.nullToEmpty(guardPic);
    }

    public String getGuardId() {
        return StringUtils.nullToEmpty(guardId);
    }

    // Built once from the guard's coordinates and cached
    public LatLng getLatLng() {
        if (latLng == null) {
            // Because the point is kept, a coordinate that failed to parse stays 0 in it for the
            // life of this object, and nothing in this class clears latLng.
            latLng = new LatLng(getGuardLat(), getGuardLng());
        }
        return latLng;
    }

    // Falls back to 0 when the latitude is missing or not a number
    public double getGuardLat()
    {
        try
        {
            // A string such as "43.65" parses to 43.65, while text such as "north" throws
            // NumberFormatException, which is logged under TAG before the 0 below is returned.
            return Double.parseDouble(StringUtils.nullToEmpty(guardLat));
        }
        catch (Exception exception)
        {
            Logger.logException(TAG, exception);
        }
        return 0D;
    }

    // Falls back to 0 when the longitude is missing or not a number
    public double getGuardLng()
    {
        try
        {
            // Parsed and logged the same way as the latitude.
            return Double.parseDouble(StringUtils.nullToEmpty(guardLng));
        }
        catch (Exception exception)
        {
            Logger.logException(TAG, exception);
        }
        return 0D;
    }

    public String getGuardMobile() {
        return StringUtils.nullToEmpty(guardMobile);
    }

    public String getGuardName() {
        return StringUtils.nullToEmpty(guardName);
    }

    public String getPanicId() {
        return StringUtils.nullToEmpty(panicId);
    }

    public String getStatus() {
        return StringUtils.nullToEmpty(status);
    }

    @Expose
    @SerializedName("panic_id")
    private String panicId;
    @Expose
    @SerializedName("guard_id")
    private String guardId;
    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("guard_lat")
    private String guardLat;

    @Expose
    @SerializedName("guard_lng")
    private String guardLng;

    @Expose
    @SerializedName("guard_name")
    private String guardName;

    @Expose
    @SerializedName("guard_pic")
    private String guardPic;

    @Expose
    @SerializedName("guard_mobile")
    private String guardMobile;

    /**
     * Set by getLatLng on its first call and null until then.
     */
    private LatLng latLng;
}
