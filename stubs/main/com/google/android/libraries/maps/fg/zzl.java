// Stand-in for the maps library's callback on a request's delay: reports a failed delay.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.fi.zzp;
import com.google.android.libraries.maps.jj.zzx;
import com.google.android.libraries.maps.lv.zzcd;

final class zzl implements zzx<Object> {
    private final zzc zza;
    private final zzcd zzb;
    private final zzp zzd;
    private final zze zze;
    private final zzh zzf;

    zzl(zzc scheduler, String delayId, zzcd request, zzp requestContext, zze callback, zzh attempt) {
        zza = scheduler;
        zzb = request;
        zzd = requestContext;
        zze = callback;
        zzf = attempt;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Throwable error) {
        zzc.access$4900(zza, error, zzb, zzd, 0, zze, zzf);
    }
}
