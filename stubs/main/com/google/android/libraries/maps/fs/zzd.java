// Stand-in for the maps library's startup state; zzi.zza completes when startup is done.
package com.google.android.libraries.maps.fs;

import com.google.android.libraries.maps.jj.zzae;

public final class zzd {
    public final zzi zzi = new zzi();

    public static final class zzi {
        public zzae<Boolean> zza;
    }
}
