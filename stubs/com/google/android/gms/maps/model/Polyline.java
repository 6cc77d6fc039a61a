// Stand-in for Google Play services' maps client (see README, stubs/): a line on the map, with an
// id of its own.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Polyline {
    private static final AtomicInteger lastId = new AtomicInteger();
    private final String id = "pl" + lastId.getAndIncrement();
    private final PolylineOptions options;
    private final List<Polyline> onMap;

    /** Made by GoogleMap.addPolyline, which hands in its list of lines. */
    public Polyline(PolylineOptions options, List<Polyline> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public String getId() {
        return id;
    }

    public int getColor() {
        return options.color;
    }

    public void setColor(int color) {
        options.color = color;
    }

    public void setZIndex(float zIndex) {
        options.zIndex = zIndex;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        onMap.remove(this);
    }
}
