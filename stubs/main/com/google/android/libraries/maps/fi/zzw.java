// Stand-in for the maps library's request context factory.
package com.google.android.libraries.maps.fi;

import com.google.android.libraries.maps.fa.zzd;

public interface zzw {
    zzp zza(zzd options);
}
