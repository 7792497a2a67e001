// Stand-in for the maps library's request attempt timer: zza() starts it and zza(executor) ends
// it on the clock; zza and zzb are the start and end times, zzc() the state.
package com.google.android.libraries.maps.ey;

import com.google.android.libraries.maps.hj.zza;
import com.google.android.libraries.maps.jj.zzaj;

public final class zzh {
    private final zza zzd;
    public long zza;
    public long zzb;
    // 0 not started, 1 started, 2 ended
    private int zzc;

    public zzh(zza clock) {
        zzd = clock;
    }

    public void zza() {
        zza = zzd.zza();
        zzc = 1;
    }

    public void zza(zzaj executor) {
        zzb = zzd.zza();
        zzc = 2;
    }

    public int zzc() {
        return zzc;
    }
}
