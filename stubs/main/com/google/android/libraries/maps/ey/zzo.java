// Stand-in for the maps library's request status: a code and a description.
package com.google.android.libraries.maps.ey;

import com.google.android.libraries.maps.eq.zzh;
import com.google.android.libraries.maps.go.zzam;

public final class zzo {
    // no connectivity
    public static final zzo zzj = new zzo(zzh.NO_CONNECTIVITY, null);
    public final zzh zzo;
    public final String zzp;

    public zzo(zzh code, String description) {
        zzo = code;
        zzp = description;
    }

    // the status an ey.zzn carries, else UNKNOWN described by the error
    public static zzo zza(Throwable error) {
        return error instanceof zzn ? ((zzn) error).zza : new zzo(zzh.UNKNOWN, error.toString());
    }

    public zzo zza(String description) {
        return new zzo(zzo, description);
    }

    // the status as recorded in metrics
    public zzam zza() {
        return zzam.valueOf(zzo.name());
    }
}
