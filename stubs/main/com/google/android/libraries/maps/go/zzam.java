// Stand-in for the maps library's status as recorded in metrics, one per eq.zzh code.
package com.google.android.libraries.maps.go;

public enum zzam {
    SUCCESS, NO_CONNECTIVITY, INVALID_GAIA_AUTH_TOKEN, UNKNOWN;

    public final int zzy = ordinal();
}
