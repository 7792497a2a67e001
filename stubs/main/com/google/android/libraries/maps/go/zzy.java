// Stand-in for the maps library's distribution metric key.
package com.google.android.libraries.maps.go;

public final class zzy extends zzaa {
    zzy(String name) {
        super(name);
    }
}
