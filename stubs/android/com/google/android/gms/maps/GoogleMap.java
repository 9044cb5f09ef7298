// Stands in for Play services' GoogleMap. Nothing is drawn: the map keeps its markers, its camera
// (starting at 0,0 zoom 2; animations apply at once) for tests to read; no my-location dot is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

    GoogleMap() { }

    public void setMyLocationEnabled(boolean enabled) { }

    public void moveCamera(CameraUpdate update) { camera = update.apply(camera); }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public CameraPosition getCameraPosition() { return camera; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }

    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }
}
