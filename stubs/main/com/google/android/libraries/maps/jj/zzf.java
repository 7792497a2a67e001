// Stand-in for the maps library's async transform, over Guava's Futures.transformAsync.
package com.google.android.libraries.maps.jj;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.Executor;

public final class zzf {
    public static <I, O> zzae<O> zza(zzae<I> input, AsyncFunction<? super I, ? extends O> function,
            Executor executor) {
        return new zzw.zza<>(Futures.transformAsync(input, function, executor));
    }
}
