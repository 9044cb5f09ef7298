package stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the device's geocoding service. Robolectric's own ShadowGeocoder answers only an
 * instance that a test holds, and the app makes its own Geocoder, so this shadow answers every
 * instance from the addresses the device knows (see setAddresses), nearest to the asked point
 * first, as a geocoding service would.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    private static final List<Address> known = new ArrayList<>();

    /** The addresses the device's service knows, each with its latitude and longitude. */
    public static synchronized void setAddresses(List<Address> addresses) {
        known.clear();
        known.addAll(addresses);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> found;
        synchronized (ShadowDeviceGeocoder.class) {
            found = new ArrayList<>(known);
        }
        Collections.sort(found, new Comparator<Address>() {
            @Override
            public int compare(Address a, Address b) {
                return Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    private static float distance(Address address, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), result);
        return result[0];
    }

    @Resetter
    public static synchronized void reset() {
        known.clear();
    }
}
