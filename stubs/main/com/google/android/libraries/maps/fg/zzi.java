// Stand-in for the maps library's task given to the delay scheduler: ends the delay.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.jj.zzat;

final class zzi implements Runnable {
    private final zzat<?> zza;

    zzi(zzat<?> delayFuture) {
        zza = delayFuture;
    }

    @Override
    public void run() {
        zza.set(null);
    }
}
