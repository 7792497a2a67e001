// Stand-in for the maps library's clock.
package com.google.android.libraries.maps.hj;

public interface zza {
    // the current time in milliseconds
    long zza();
}
