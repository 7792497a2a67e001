// Stand-in for the maps library's delay scheduler: zza runs task after delayMillis and gives an
// id for it.
package com.google.android.libraries.maps.fg;

public interface zzt {
    String zza(Runnable task, long delayMillis);
}
