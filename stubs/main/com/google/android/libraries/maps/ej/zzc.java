// Stand-in for the maps library's connectivity state.
package com.google.android.libraries.maps.ej;

public interface zzc {
    // true while connected
    boolean zzc();
}
