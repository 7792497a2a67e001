// Stand-in for the maps library's optional value, over Guava's Optional.
package com.google.android.libraries.maps.ij;

import com.google.common.base.Optional;

public final class zzaa<T> {
    private final Optional<T> zza;

    private zzaa(Optional<T> value) {
        zza = value;
    }

    // absent when value is null
    public static <T> zzaa<T> zzb(T value) {
        return new zzaa<>(Optional.fromNullable(value));
    }

    // present
    public boolean zza() {
        return zza.isPresent();
    }

    public T zzb() {
        return zza.get();
    }

    // this value, or else other
    public zzaa<T> zza(zzaa<? extends T> other) {
        return new zzaa<>(zza.or(other.zza));
    }
}
