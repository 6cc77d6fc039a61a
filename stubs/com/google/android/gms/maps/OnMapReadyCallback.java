// Stand-in for Google Play services' maps client (see README, stubs/): the map's ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
