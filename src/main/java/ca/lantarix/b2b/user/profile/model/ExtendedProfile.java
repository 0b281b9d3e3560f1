/*
 * Extends the client profile with gender, country, address, id number and vehicle registration
 * number read from the same JSON. Its getters return "" for null and do not trim. copyAllFrom
 * chains to the base copy and then adds three of the extra fields.
 */
package ca.lantarix.b2b.user.profile.model;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data model for information about client's profile
 */
public class ExtendedProfile extends ClientProfile {

    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("id_number")
    @Expose
    private String idNumber;
    @SerializedName("vehicle_registration_number")
    @Expose
    private String vehicleRegistrationNumber;

    public void setVehicleRegistrationNumber(String vehicleRegistrationNumber) {
        this.vehicleRegistrationNumber = vehicleRegistrationNumber;
    }

    /**
     * Copies the base fields, then address, country and gender. The id number and vehicle
     * registration number are not copied, so they keep their current values.
     */
    public void copyAllFrom(ExtendedProfile profile) {
        super.copyFrom(profile);

        // The getters turn null into "", so after the copy these fields are never null even when
        // the source's were.
        setAddress(profile.getAddress());
        setCountry(profile.getCountry());
        setGender(profile.getGender());
    }

    public String getAddress() {
        return StringUtils.nullToEmpty(address);
    }

    public String getCountry() {
        return StringUtils.nullToEmpty(country);
    }

    public String getGender() {
        return StringUtils.nullToEmpty(gender);
    }

    /**
     * Returns "" for null and keeps any whitespace, unlike the trimmed base getters.
     */
    public String getIdNumber() {
        return StringUtils.nullToEmpty(idNumber);
    }

    public String getVehicleRegistrationNumber() {
        return StringUtils.nullToEmpty(vehicleRegistrationNumber);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}
