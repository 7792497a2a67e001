// Stand-in for the maps library's metric counter.
package com.google.android.libraries.maps.gm;

public interface zzh {
}
