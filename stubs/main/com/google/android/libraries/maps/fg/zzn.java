// Stand-in for the maps library's callback on a sent request: on success ends the attempt, records
// metrics and reports the response with a SUCCESS status; on failure reports the failure.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.ey.zzi;
import com.google.android.libraries.maps.ey.zzo;
import com.google.android.libraries.maps.fi.zzp;
import com.google.android.libraries.maps.go.zzam;
import com.google.android.libraries.maps.jj.zzx;
import com.google.android.libraries.maps.lv.zzcd;

final class zzn implements zzx<zzcd> {
    private final zzc zza;
    private final zzcd zzb;
    private final zzh zzd;
    private final zzp zze;
    private final com.google.android.libraries.maps.iy.zzh<?> zzf;
    private final zze zzg;

    zzn(zzc scheduler, zzcd request, zzh attempt, zzp requestContext,
            com.google.android.libraries.maps.iy.zzh<?> retryingFuture, zze callback) {
        zza = scheduler;
        zzb = request;
        zzd = attempt;
        zze = requestContext;
        zzf = retryingFuture;
        zzg = callback;
    }

    @Override
    public void onSuccess(zzcd response) {
        zzd.zza(zza.zza);
        zze.zza();
        zza.zza(zzb, zzd.zzb - zzd.zza, zzam.SUCCESS, zzf.zzc());
        if (zzg != null) {
            zzi result = new zzi<>().zza(zzf.zzc());
            result.zza = zzb;
            result.zzb = zzd;
            result.zzc = response;
            zzg.zza(result.zza(), new zzo(com.google.android.libraries.maps.eq.zzh.SUCCESS, null));
        }
    }

    @Override
    public void onFailure(Throwable error) {
        zzc.access$4900(zza, error, zzb, zze, zzf.zzc(), zzg, zzd);
    }
}
