/*
 * Turns a map coordinate into a ResolvedAddress by asking the platform Geocoder for at most one
 * match and copying that match's fields into a GeocodeResponse, the same type Gson fills from a
 * geocoding json reply. Each field becomes an AddressComponent whose long and short names are
 * equal, and the components are added in a fixed order. When there is no match or the lookup
 * throws, the caller still gets a ResolvedAddress, never null.
 */
package ca.lantarix.b2b.user.address;

import android.location.Address;
import android.location.Geocoder;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Provides address from coordinates using the platform Geocoder
 */
public class AddressResolver {

    private static final String TAG = AddressResolver.class.getSimpleName();


    public AddressResolver() {
        GeocodeApi api = RetrofitProvider.createService(GeocodeApi.class);
    }


    /**
     * Both names get the same string, so getDisplayName() returns it either way. An empty part
     * still becomes a component instead of being skipped, which keeps the list at six entries.
     */
    private AddressComponent createComponent(String data) {
        AddressComponent component = new AddressComponent();
        component.setLongName(data);
        component.setShortName(data);
        return component;
    }


    /**
     * Never returns null. If there is no result or the Geocoder throws, ResolvedAddress gets an
     * empty response. The platform Geocoder call blocks, so call this off the main thread.
     */
    public ResolvedAddress resolve(LatLng point) {
        GeocodeResponse geocodeResponse = new GeocodeResponse();

        try {
            // maxResults of 1 keeps only the first match. The call goes over the network and can
            // throw IOException, which the catch below logs.
            List<Address> addresses = new Geocoder(App.getAppContext(), Locale.getDefault()).getFromLocation(point.latitude, point.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);

            String formattedAddress = StringUtils.nullToEmpty(address.getAddressLine(0));
            String city = StringUtils.nullToEmpty(address.getLocality());
            String subLocality = StringUtils.nullToEmpty(address.getSubLocality());
            String street = StringUtils.nullToEmpty(address.getThoroughfare());
            String subStreet = StringUtils.nullToEmpty(address.getSubThoroughfare());
            // Example: thoroughfare "King St" and subthoroughfare "100" give "100, King St". With
            // no thoroughfare, the street is just "100".
            if (!subStreet.isEmpty())
                street = street.isEmpty() ? subStreet : subStreet + ", " + street;
            // Puts the sub-locality before the city: "Midtown" and "Toronto" give "Midtown,
            // Toronto". If either one is empty, the other is used alone, and if both are empty the
            // result is empty. The city is still added again below as its own component.
            subLocality = subLocality.isEmpty() ? city : city.isEmpty() ? subLocality : subLocality + ", " + city;
            String province = StringUtils.nullToEmpty(address.getAdminArea());
            String country = StringUtils.nullToEmpty(address.getCountryName());
            String postalCode = StringUtils.nullToEmpty(address.getPostalCode());
            // ResolvedAddress reads this list by position counted from the end, so this order
            // decides what each of its lookups gets.
            List<AddressComponent> components = geocodeResponse.getAddressComponents();
            components.add(createComponent(street));
            components.add(createComponent(subLocality));
            components.add(createComponent(city));
            components.add(createComponent(province));
            components.add(createComponent(country));
            components.add(createComponent(postalCode));
            geocodeResponse.setAddressComponents(components);
            geocodeResponse.setFormattedAddress(formattedAddress);
        }
      }  catch (Exception e) {
            // Any exception is logged and not rethrown. The response keeps only what was set on it
            // before the throw.
            Logger.logException(TAG, e);
        }
        return new ResolvedAddress(geocodeResponse);
    }

}
