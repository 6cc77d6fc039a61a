// Stand-in for Google Play services' client library (see README, stubs/): why a connection failed.
package com.google.android.gms.common;

public final class ConnectionResult {
}
