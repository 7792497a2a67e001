// Stand-in for the maps library's metrics: zza gives the metric for a key (a counter for a
// go.zzx key, a distribution for a go.zzy key).
package com.google.android.libraries.maps.gn;

import com.google.android.libraries.maps.go.zzaa;

public interface zza {
    Object zza(zzaa key);
}
