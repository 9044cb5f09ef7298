// Stands in for Play services' location LocationListener: what FusedLocationApi hands updates to.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
