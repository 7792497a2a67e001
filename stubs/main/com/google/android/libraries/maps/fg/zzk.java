// Stand-in for the maps library's listener on zzc's retrying future; nothing tells what it does,
// so it does nothing.
package com.google.android.libraries.maps.fg;

final class zzk implements Runnable {
    zzk(zzc scheduler) {
    }

    @Override
    public void run() {
    }
}
