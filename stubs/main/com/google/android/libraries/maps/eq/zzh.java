// Stand-in for the maps library's request status codes.
package com.google.android.libraries.maps.eq;

public enum zzh {
    SUCCESS, NO_CONNECTIVITY, INVALID_GAIA_AUTH_TOKEN, UNKNOWN
}
