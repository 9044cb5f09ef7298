// Stands in for Play services' maps BitmapDescriptor: a marker image, here the id of the drawable it
// comes from (nothing is drawn).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }

    public int getResourceId() { return resourceId; }
}
