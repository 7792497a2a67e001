// Stand-in for the maps library's message type, used for requests and responses.
package com.google.android.libraries.maps.lv;

public interface zzcd {
}
