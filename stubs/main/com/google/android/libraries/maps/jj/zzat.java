// Stand-in for the maps library's settable future, over Guava's AbstractFuture.
package com.google.android.libraries.maps.jj;

import com.google.common.util.concurrent.AbstractFuture;

public final class zzat<V> extends AbstractFuture<V> implements zzae<V> {
    @Override
    public boolean set(V value) {
        return super.set(value);
    }
}
