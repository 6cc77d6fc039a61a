// Stand-in for Google Play services' maps client (see README, stubs/): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> onMap;

    /** Made by GoogleMap.addMarker, which hands in its list of markers. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void remove() {
        onMap.remove(this);
    }
}
