// Stand-in for the maps library's callback on a request failed at once: reports the failure.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.jj.zzx;
import com.google.android.libraries.maps.lv.zzcd;

class zzm implements zzx<Object> {
    final zzc zza;
    final zzcd zzb;
    final zzd zzd;
    final zze zze;
    final zzh zzf;

    zzm(zzc scheduler, zzcd request, zzd options, zze callback, zzh attempt) {
        zza = scheduler;
        zzb = request;
        zzd = options;
        zze = callback;
        zzf = attempt;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Throwable error) {
        zzc.access$4900(zza, error, zzb, zza.zzb_4.zza().zza(zzd), 0, zze, zzf);
    }
}
