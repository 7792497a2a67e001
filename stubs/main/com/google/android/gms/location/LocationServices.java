// Stand-in for Google Play services' LocationServices: that host app is on no machine here, so the
// fused client is answered from Android's own LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
