// Stand-in for the maps library's request options.
package com.google.android.libraries.maps.fa;

public final class zzd {
    public final zzb zzb = new zzb();
    public final zzc zzc = new zzc();
    // the channel the request goes over
    public com.google.android.libraries.maps.ex.zzb zzh;

    public static final class zzb {
        // retry backoff in milliseconds
        public int zzb;
        // attempt limit: 1 means a single attempt
        public int zzc;
    }

    public static final class zzc {
        // delay before sending, in milliseconds
        public long zzb;
    }
}
