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
 * The geocoder knows one place, the Ferry Building in San Francisco, both ways: its point gives its
 * address, and an address that names it gives its point. Elsewhere it finds none.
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
        boolean here = Math.abs(latitude - FERRY_BUILDING_LATITUDE) < 1e-3 && Math.abs(longitude - FERRY_BUILDING_LONGITUDE) < 1e-3;
        return ferryBuildingIf(here);
    }

    /** A typed address finds the place when it names it. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return ferryBuildingIf(locationName.toLowerCase(Locale.US).contains("ferry building"));
    }

    private static List<Address> ferryBuildingIf(boolean found) {
        List<Address> addresses = new ArrayList<>();
        if (found) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Ferry Building");
            address.setAddressLine(1, "San Francisco, CA 94111");
            address.setLatitude(FERRY_BUILDING_LATITUDE);
            address.setLongitude(FERRY_BUILDING_LONGITUDE);
            addresses.add(address);
        }
        return addresses;
    }
}
