// Stand-in for the maps library's metric key: a named key.
package com.google.android.libraries.maps.go;

public abstract class zzaa {
    public final String zza;

    zzaa(String name) {
        zza = name;
    }
}
