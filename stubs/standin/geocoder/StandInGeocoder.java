// Stand-in for the host's geocoder (android.location.Geocoder, a network service on a phone): a
// Robolectric shadow, registered in robolectric.properties. Not the real service.
package standin.geocoder;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The geocoder knows the address of one place, the Ferry Building in San Francisco; elsewhere it
 * finds none.
 */
@Implements(Geocoder.class)
public class StandInGeocoder {
    public static final double FERRY_BUILDING_LATITUDE = 37.7955;
    public static final double FERRY_BUILDING_LONGITUDE = -122.3937;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (Math.abs(latitude - FERRY_BUILDING_LATITUDE) < 1e-3 && Math.abs(longitude - FERRY_BUILDING_LONGITUDE) < 1e-3) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Ferry Building");
            address.setAddressLine(1, "San Francisco, CA 94111");
            address.setLatitude(FERRY_BUILDING_LATITUDE);
            address.setLongitude(FERRY_BUILDING_LONGITUDE);
            found.add(address);
        }
        return found;
    }
}
