// Stand-in for the maps library's callback on a request deferred until startup: reports a failed
// startup as zzm does. Once startup succeeded the request went out, and its own callback reports it.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.lv.zzcd;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.ExecutionException;

final class zzg extends zzm {
    zzg(zzc scheduler, zzcd request, zzd options, zze callback, zzh attempt) {
        super(scheduler, request, options, callback, attempt);
    }

    @Override
    public void onFailure(Throwable error) {
        try {
            Futures.getDone(zza.zze);
        } catch (ExecutionException | RuntimeException startupFailure) {
            super.onFailure(error);
        }
    }
}
