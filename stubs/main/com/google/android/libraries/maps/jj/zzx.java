// Stand-in for the maps library's future callback.
package com.google.android.libraries.maps.jj;

import com.google.common.util.concurrent.FutureCallback;

public interface zzx<V> extends FutureCallback<V> {
}
