// Stand-in for the maps library's step that sends a deferred request once startup is done.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.lv.zzcd;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

final class zzh implements AsyncFunction<Boolean, zzcd> {
    private final zzc zza;
    private final zzcd zzb;
    private final zzd zzc;
    private final zze zzd;
    private final Executor zze;

    zzh(zzc scheduler, zzcd request, zzd options, zze callback, Executor executor) {
        zza = scheduler;
        zzb = request;
        zzc = options;
        zzd = callback;
        zze = executor;
    }

    @Override
    public ListenableFuture<zzcd> apply(Boolean started) {
        return zza.zzb(zzb, zzc, zzd, zze);
    }
}
