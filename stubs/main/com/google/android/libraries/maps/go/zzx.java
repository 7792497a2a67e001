// Stand-in for the maps library's counter metric key.
package com.google.android.libraries.maps.go;

public final class zzx extends zzaa {
    zzx(String name) {
        super(name);
    }
}
