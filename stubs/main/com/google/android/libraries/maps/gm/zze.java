// Stand-in for the maps library's metric distribution.
package com.google.android.libraries.maps.gm;

public interface zze {
}
