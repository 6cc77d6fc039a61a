// Stand-in for Google Play services' places client (see README, stubs/): a place found by the
// search box.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
