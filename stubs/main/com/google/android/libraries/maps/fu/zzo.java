// Stand-in for the maps library's hook run when a failure is caused by a SecurityException;
// nothing tells what it does, so it does nothing.
package com.google.android.libraries.maps.fu;

public final class zzo {
    public static void zza() {
    }
}
