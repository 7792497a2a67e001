// Stand-in for the maps library's transport: makes the call for a request.
package com.google.android.libraries.maps.fj;

import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.fi.zzp;
import com.google.android.libraries.maps.lv.zzcd;

public interface zzm {
    zzj zza(zzcd request, zzp requestContext, zzd options);
}
