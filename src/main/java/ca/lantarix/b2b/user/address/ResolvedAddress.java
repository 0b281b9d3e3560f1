/*
 * Wraps a geocoding answer as a serializable value whose one stored field is the formatted
 * address; a null becomes an empty string when the value is built and again when it is read. The
 * constructor also reads the display names of the trailing address components and joins the
 * leading ones into a comma-separated string, logging any failure there instead of throwing.
 * Construction throws only for a null response or a null component list, since those are
 * dereferenced outside the try blocks.
 */
package ca.lantarix.b2b.user.address;

import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Keeps only the formatted address from a GeocodeResponse; getFormattedAddress never returns null.
 */
public class ResolvedAddress implements Serializable {

    /**
     * Log tag for the exceptions caught in the constructor.
     */
    private static final String TAG = ResolvedAddress.class.getSimpleName();

    private String formattedAddress;


    /**
     * Package-private, so only code in the address package can build one from a GeocodeResponse.
     */
    ResolvedAddress(GeocodeResponse response) {

        this.formattedAddress = StringUtils.nullToEmpty(response.getFormattedAddress());
        List<AddressComponent> components = response.getAddressComponents();

        // Indices count back from the end of the list. With the six components AddressResolver
        // builds, country is 5, administrativeAreaLevel 4, locality 3, thoroughfare 2 and
        // postalCode 1. With fewer than five components some indices go negative, and the lookups
        // below throw and log.
        int componentsSize = components.size(), country, administrativeAreaLevel, locality, thoroughfare, postalCode;
        country = componentsSize - 1;
        administrativeAreaLevel = componentsSize - 2;
        locality = componentsSize - 3;
        thoroughfare = componentsSize - 4;
        postalCode = componentsSize - 5;

        // Each lookup only logs when the component is missing
        try {
            components.get(country).getDisplayName();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        try {
            components.get(administrativeAreaLevel).getDisplayName();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        try {
            components.get(locality).getDisplayName();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        try {
            components.get(thoroughfare).getDisplayName();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        try {
            components.get(postalCode).getDisplayName();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        // With seven components named A, an empty one, B, C, D, E and F, postalCode is 2, so the
        // loop reads only A and the empty name, builds ", A" and trims it to " A".
        StringBuilder currentAddress = new StringBuilder();

        try {

            // Only indices below postalCode are read, and empty display names are skipped. On an
            // empty list the loop does nothing, and charAt(0) then throws and is logged.
            for (int i = 0; i < postalCode; i++){

                if (!components.get(i).getDisplayName().isEmpty()){

                    currentAddress.append(", ").append(components.get(i).getDisplayName());

                }

            }

            // Only the leading comma is removed; the space after it stays.
            if (currentAddress.charAt(0) == ','){
                currentAddress.delete(0,1);
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        String currentAddressFinal = currentAddress.toString();
    }

    public String getFormattedAddress() {
        return StringUtils.nullToEmpty(formattedAddress);
    }

}
