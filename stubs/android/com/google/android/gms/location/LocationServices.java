// Stands in for Play services' LocationServices. FusedLocationApi works over the platform
// LocationManager of the client's context: the last location is the newest last-known fix of the
// enabled providers; updates come from the gps and network providers on the main looper. So the fix
// the device has (under Robolectric, ShadowLocationManager's) is the fix the app gets.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {
    public static final Api<?> API = new Api<Void>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new Fused();

    private LocationServices() { }

    private static final class Fused implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // There is no connection check here, unlike Play services, which throws
            // IllegalStateException when the client is not connected.
            LocationManager lm = manager(client);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best;
        }

        @Override
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener platform = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            LocationManager lm = manager(client);
            List<String> providers = lm.getAllProviders();
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(p)) {
                    // Only the interval is passed on; unlike Play services, the request's priority
                    // and fastest interval are ignored.
                    lm.requestLocationUpdates(p, request.getInterval(), 0f, platform, Looper.getMainLooper());
                }
            }
            registered.put(listener, platform);
        }

        @Override
        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platform = registered.remove(listener);
            if (platform != null) {
                manager(client).removeUpdates(platform);
            }
        }
    }
}
