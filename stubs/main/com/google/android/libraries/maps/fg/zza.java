// Stand-in for the maps library's handle on a request sent by zzc: holds its future.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.jj.zzae;

final class zza implements com.google.android.libraries.maps.ey.zzc {
    final zzae<?> zza;

    zza(zzae<?> future) {
        zza = future;
    }
}
