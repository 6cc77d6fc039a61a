// Stand-in for Google Play services' client library (see README, stubs/): names a service that
// a GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api {
}
