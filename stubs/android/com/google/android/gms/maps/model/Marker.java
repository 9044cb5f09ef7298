// Stands in for Play services' maps Marker: a marker on a GoogleMap. It keeps the options it was made
// from and its anchor (the point of the icon, 0..1 each way, that lies on the position).
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    public Marker(MarkerOptions options) { this.options = options; }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public float getAnchorU() { return anchorU; }

    public float getAnchorV() { return anchorV; }

    public MarkerOptions getOptions() { return options; }

    public LatLng getPosition() { return options.getPosition(); }

    public String getTitle() { return options.getTitle(); }
}
