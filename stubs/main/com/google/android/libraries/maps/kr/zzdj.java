// Stand-in for the maps library's flags holder; zzc turns on the auth check before each request.
package com.google.android.libraries.maps.kr;

public final class zzdj {
    public boolean zzc;
}
