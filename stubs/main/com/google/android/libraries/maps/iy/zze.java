// Stand-in for the maps library's retry strategy over a backoff.
package com.google.android.libraries.maps.iy;

public final class zze {
    private final zzc zza;

    public zze(zzc backoff) {
        zza = backoff;
    }

    // whether to try again after attemptsMade failed attempts
    boolean zza(int attemptsMade) {
        return attemptsMade < zza.zzb;
    }

    // milliseconds to wait before the next attempt
    long zzb() {
        return zza.zza;
    }
}
