/*
 * Gson-mapped holder for one geocoding result: its address components and its formatted address
 * string. AddressResolver also builds it by hand through the setters. Both getters turn a missing
 * or null field into an empty value, so callers never need null checks.
 */
package ca.lantarix.b2b.user.address;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A wrapper for geocoding api response
 */
public class GeocodeResponse implements Serializable {

    /**
     * This is null when the json lacks the key or the setter was never called; the getter covers
     * both cases.
     */
    @com.google.gson.annotations.SerializedName("address_components")
    @com.google.gson.annotations.Expose
    private List<AddressComponent> addressComponents;

    @com.google.gson.annotations.SerializedName("formatted_address")
    @com.google.gson.annotations.Expose
    private String formattedAddress;


    /**
     * @return non null list of address components
     */
    public List<AddressComponent> getAddressComponents() {
        // An unset field reads as an empty list rather than null.
        return CollectionUtils.nonNullList(addressComponents);
    }

    /**
     * @return formatted address string
     */
    public String getFormattedAddress() {
        return StringUtils.nullToEmpty(formattedAddress);
    }

    public void setAddressComponents(List<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

}
