// Stand-in for Google Play services' client library (see README, stubs/): the outcome of a call.
package com.google.android.gms.common.api;

public final class Status {
}
