// Stand-in for the maps library's check that runs before every send.
package com.google.android.libraries.maps.eq;

public interface zzq {
    void zza();
}
