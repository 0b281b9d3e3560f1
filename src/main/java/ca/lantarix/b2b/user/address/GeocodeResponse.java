package ca.lantarix.b2b.user.address;

import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A wrapper for geocoding api response
 */
public class GeocodeResponse implements Serializable {

    @b.b.c.x.c_2("address_components")
    @b.b.c.x.a_2
    private List<AddressComponent> addressComponents;

    @b.b.c.x.c_2("formatted_address")
    @b.b.c.x.a_2
    private String formattedAddress;


    /**
     * @return non null list of address components
     */
    public List<AddressComponent> getAddressComponents() {
        // Callers that add to the returned list should also call setAddressComponents, as
        // AddressResolver does.
        return CollectionUtils.nonNullList(addressComponents);
    }

    /**
     * @return formatted address string
     */
    public String getFormattedAddress() {
        return StringUtils.nullToEmpty(formattedAddress);
    }

    /**
     * Setters accept null; the getters turn null into an empty list or empty string.
     */
    public void setAddressComponents(List<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

}
