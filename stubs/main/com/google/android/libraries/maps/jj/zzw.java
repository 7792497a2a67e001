// Stand-in for the maps library's future helpers, over Guava's Futures.
package com.google.android.libraries.maps.jj;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class zzw {
    // a future already failed with error
    public static <V> zzae<V> zza(Throwable error) {
        return new zza<>(Futures.immediateFailedFuture(error));
    }

    // a view of future that cannot cancel it
    public static <V> zzae<V> zza(zzae<V> future) {
        return new zza<>(Futures.nonCancellationPropagating(future));
    }

    public static <V> void zza(zzae<V> future, zzx<? super V> callback, Executor executor) {
        Futures.addCallback(future, callback, executor);
    }

    // a Guava future seen as a zzae
    static final class zza<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V>
            implements zzae<V> {
        zza(ListenableFuture<V> future) {
            super(future);
        }
    }
}
