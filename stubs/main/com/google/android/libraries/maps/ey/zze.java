// Stand-in for the maps library's request callback: gets the result and its status.
package com.google.android.libraries.maps.ey;

import com.google.android.libraries.maps.lv.zzcd;

public interface zze<Q extends zzcd, S extends zzcd> {
    void zza(zzi<Q, S> result, zzo status);
}
