// Stand-in for the maps library's retry backoff: a fixed wait between attempts and an attempt
// limit.
package com.google.android.libraries.maps.iy;

public final class zzc {
    final long zza;
    final int zzb;

    public zzc(int delayMillis, int attemptLimit) {
        zza = delayMillis;
        zzb = attemptLimit;
    }
}
