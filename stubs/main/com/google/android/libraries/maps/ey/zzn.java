// Stand-in for the maps library's request failure carrying a status.
package com.google.android.libraries.maps.ey;

public final class zzn extends Exception {
    public final zzo zza;

    public zzn(zzo status) {
        zza = status;
    }
}
