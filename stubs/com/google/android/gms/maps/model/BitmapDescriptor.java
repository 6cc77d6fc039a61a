// Stand-in for Google Play services' maps client (see README, stubs/): a marker's image, here
// only its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
