// Stand-in for the maps library's provider of flags: zza() gives the provided value.
package com.google.android.libraries.maps.nf;

public interface zza<T> {
    T zza();
}
