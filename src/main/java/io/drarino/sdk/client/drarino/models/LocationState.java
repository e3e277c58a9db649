package io.drarino.sdk.client.drarino.models;

/**
 * A device's location as the app knows it. None: the device has no location. Invalid: it may have
 * one, but none is set (or the stored point is unreadable). Valid: a point is set.
 */
public class LocationState {

    public enum State {
        None,
        Invalid,
        Valid
    }

    private final State state;
    private final Location location;

    /**
     * Valid when the location has a latitude and longitude that read as numbers, else Invalid.
     */
    public LocationState(Location location) {
        this.location = location;
        this.state = hasPoint(location) ? State.Valid : State.Invalid;
    }

    public LocationState(State state) {
        this.state = state;
        this.location = null;
    }

    private static boolean hasPoint(Location location) {
        if (location == null || location.latitude == null || location.longitude == null) {
            return false;
        }
        try {
            Double.parseDouble(location.latitude);
            Double.parseDouble(location.longitude);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public State getState() {
        return state;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The address lines joined with the platform line separator (the separator they were split
     * on), or null when there are none.
     */
    public String getAddress() {
        if (location == null || location.formattedAddressLines == null || location.formattedAddressLines.length == 0) {
            return null;
        }
        StringBuilder address = new StringBuilder();
        String separator = System.getProperty("line.separator");
        for (String line : location.formattedAddressLines) {
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (address.length() > 0) {
                address.append(separator);
            }
            address.append(line);
        }
        return address.toString();
    }
}
