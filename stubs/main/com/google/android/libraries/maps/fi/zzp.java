// Stand-in for the maps library's request context; zza() is called when the request is done.
package com.google.android.libraries.maps.fi;

public interface zzp {
    void zza();
}
