// Stand-in for the maps library's set of transports: zzc for PAINT, zze for HTTP, zzd gives
// CHIME's, zza for any other channel (after zzb.zza().zza() runs).
package com.google.android.libraries.maps.fj;

import com.google.android.libraries.maps.mo.zza;

public final class zzl {
    public zzm zza;
    public zza<zza<?>> zzb;
    public zzm zzc;
    public zza<zzm> zzd;
    public zzm zze;
    public boolean zzf;
}
