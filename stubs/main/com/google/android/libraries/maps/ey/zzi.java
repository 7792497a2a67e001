// Stand-in for the maps library's request result and its builder: the request, the response
// (null on failure), the attempt count and the attempt.
package com.google.android.libraries.maps.ey;

import com.google.android.libraries.maps.lv.zzcd;

public final class zzi<Q extends zzcd, S extends zzcd> {
    public Q zza;
    public zzh zzb;
    public S zzc;
    public int zzd;

    public zzi<Q, S> zza(int attemptCount) {
        zzd = attemptCount;
        return this;
    }

    // the built result: this holder
    public zzi<Q, S> zza() {
        return this;
    }
}
