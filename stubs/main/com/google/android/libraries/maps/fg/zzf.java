// Stand-in for the maps library's send task that zzc's retrying future runs: runs the transport
// call and gives its response.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.fi.zzp;
import com.google.android.libraries.maps.fj.zzj;
import com.google.android.libraries.maps.lv.zzcd;

import java.util.concurrent.Callable;

final class zzf implements Callable<zzcd> {
    private final zzj zza;

    zzf(zzc scheduler, zzh attempt, zzp requestContext, zzd options, zzj call) {
        zza = call;
    }

    @Override
    public zzcd call() throws Exception {
        return zza.zza();
    }
}
