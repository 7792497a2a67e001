// Stand-in for the maps library's retrying future: runs the task on the executor; after a
// failure, while the strategy allows, runs it again after the backoff on the scheduled executor;
// then tells the listener and completes with the last result or failure.
package com.google.android.libraries.maps.iy;

import com.google.android.libraries.maps.ij.zzaa;
import com.google.android.libraries.maps.jj.zzae;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class zzh<V> extends AbstractFuture<V> implements zzae<V> {
    private static final ScheduledExecutorService zza =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).build());
    private final Callable<V> zzb;
    private final zze zzc;
    private final Runnable zzd;
    private final ScheduledExecutorService zze;
    private volatile int zzf;

    // unused1 and unused2 are the builder's zzc and zzd, which nothing sets.
    public zzh(Callable<V> task, zze strategy, Runnable listener, Executor executor,
            ScheduledExecutorService scheduledExecutor, Object unused1, Object unused2) {
        zzb = task;
        zzc = strategy;
        zzd = listener;
        zze = scheduledExecutor;
        executor.execute(this::zzd);
    }

    public static zza zzb() {
        return new zza();
    }

    // the scheduled executor used when the builder has none
    public static ScheduledExecutorService zza() {
        return zza;
    }

    // attempts made so far
    public int zzc() {
        return zzf;
    }

    private void zzd() {
        zzf++;
        try {
            V result = zzb.call();
            zzd.run();
            set(result);
        } catch (Exception e) {
            if (zzc.zza(zzf)) {
                zze.schedule(this::zzd, zzc.zzb(), TimeUnit.MILLISECONDS);
            } else {
                zzd.run();
                setException(e);
            }
        }
    }

    public static final class zza {
        public zzaa<Executor> zza = zzaa.zzb(null);
        public zzaa<ScheduledExecutorService> zzb_4 = zzaa.zzb(null);
        public Object zzc;
        public Object zzd;
    }
}
