// Stand-in for the maps library's listenable future.
package com.google.android.libraries.maps.jj;

import com.google.common.util.concurrent.ListenableFuture;

public interface zzae<V> extends ListenableFuture<V> {
}
