// Stand-in for the maps library's request channels; each picks a transport.
package com.google.android.libraries.maps.ex;

public enum zzb {
    PAINT, HTTP, CHIME, OTHER
}
