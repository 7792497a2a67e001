// Stand-in for the maps library's auth token manager.
package com.google.android.libraries.maps.bd;

public interface zza {
    void zzc();

    // Called when a request failed with an invalid auth token.
    void zzd();
}
