// Stand-in for the maps library's metric keys of a request class: each is named after the
// class's simple name; a class without one (an anonymous class) has no keys and gets null.
package com.google.android.libraries.maps.go;

public final class zzak {
    public static zzx zzb(Class<?> requestClass) {
        return zzf(requestClass) ? new zzx(requestClass.getSimpleName() + "/requests") : null;
    }

    public static zzx zzc(Class<?> requestClass) {
        return zzf(requestClass) ? new zzx(requestClass.getSimpleName() + "/successes") : null;
    }

    public static zzy zze(Class<?> requestClass) {
        return zzf(requestClass) ? new zzy(requestClass.getSimpleName() + "/status") : null;
    }

    public static zzy zza(Class<?> requestClass) {
        return zzf(requestClass) ? new zzy(requestClass.getSimpleName() + "/latency") : null;
    }

    private static boolean zzf(Class<?> requestClass) {
        return !requestClass.getSimpleName().isEmpty();
    }
}
