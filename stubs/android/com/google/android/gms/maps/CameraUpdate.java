// Stands in for Play services' maps CameraUpdate: how it changes a CameraPosition, to a target and
// zoom or by a zoom step; the zoom stays within 2..21.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    /** A null target keeps the target; a NaN zoom adds zoomBy to the zoom. */
    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition from) {
        float z = Float.isNaN(zoom) ? from.zoom + zoomBy : zoom;
        return new CameraPosition(target != null ? target : from.target, Math.max(2f, Math.min(21f, z)));
    }
}
