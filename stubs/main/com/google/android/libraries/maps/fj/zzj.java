// Stand-in for the maps library's transport call; zza() runs it and gives the response.
package com.google.android.libraries.maps.fj;

import com.google.android.libraries.maps.lv.zzcd;

public interface zzj {
    zzcd zza() throws Exception;
}
