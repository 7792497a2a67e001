// Stand-in for the maps library's step that sends a delayed request once the delay is over.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.fi.zzp;
import com.google.android.libraries.maps.lv.zzcd;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

final class zzj implements AsyncFunction<Object, zzcd> {
    private final zzc zza;
    private final zzcd zzb;
    private final zzp zzc;
    private final zzd zzd;
    private final zze zze;
    private final Executor zzf;
    private final zzh zzg;

    zzj(zzc scheduler, zzcd request, zzp requestContext, zzd options, zze callback, Executor executor,
            zzh attempt) {
        zza = scheduler;
        zzb = request;
        zzc = requestContext;
        zzd = options;
        zze = callback;
        zzf = executor;
        zzg = attempt;
    }

    @Override
    public ListenableFuture<zzcd> apply(Object delayOver) {
        return zza.zza(zzb, zzc, zzd, zze, zzf, zzg);
    }
}
