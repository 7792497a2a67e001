// Stand-in for the maps library's handle on a sent request.
package com.google.android.libraries.maps.ey;

public interface zzc {
}
