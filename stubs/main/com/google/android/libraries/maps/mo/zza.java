// Stand-in for the maps library's provider: zza() gives the provided value.
package com.google.android.libraries.maps.mo;

public interface zza<T> {
    T zza();
}
