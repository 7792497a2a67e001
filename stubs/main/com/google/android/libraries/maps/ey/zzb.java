// Stand-in for the maps library's request sender.
package com.google.android.libraries.maps.ey;

import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.lv.zzcd;

import java.util.concurrent.Executor;

public interface zzb {
    <Q extends zzcd, S extends zzcd> zzc zza(Q request, zzd options, zze<Q, S> callback, Executor executor);
}
