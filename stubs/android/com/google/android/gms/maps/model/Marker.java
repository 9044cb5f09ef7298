// Stands in for Play services' maps Marker: a marker on a GoogleMap. It keeps the options it was made
// from; nothing is drawn, so its anchor changes nothing here.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) { this.options = options; }

    public void setAnchor(float anchorU, float anchorV) { }

    public LatLng getPosition() { return options.getPosition(); }

    public String getTitle() { return options.getTitle(); }
}
