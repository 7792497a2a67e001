// Stand-in for the maps library's argument check, over Guava's Preconditions.
package com.google.android.libraries.maps.ij;

import com.google.common.base.Preconditions;

public final class zzae {
    public static void zzb(boolean condition, Object message) {
        Preconditions.checkArgument(condition, message);
    }
}
