/*
 * Builds a zzc whose HTTP transport always answers with a new Answer, with startup marked finished
 * and a one-element boolean array standing for connectivity. It then sends one Tile offline and
 * one online, each with an attempt limit of 1. The offline callback prints the status and its zzp;
 * the online one prints the response's class and attempt count. The one-thread Pool is shut down
 * and given up to five seconds to finish before the method returns.
 */
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ex.zzb;
import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.fj.zzl;
import com.google.android.libraries.maps.jj.zzaj;
import com.google.android.libraries.maps.jj.zzat;
import com.google.android.libraries.maps.kr.zzdj;
import com.google.android.libraries.maps.lv.zzcd;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// Sends two requests through zzc and prints what the callback receives.
public class DispatcherExample {
    static final class Pool extends ScheduledThreadPoolExecutor implements zzaj {
        Pool() {
            super(1);
        }
    }

    static final class Tile implements zzcd {
    }

    static final class Answer implements zzcd {
    }

    @Test
    public void run() throws Exception {
        zzl transports = new zzl();
        transports.zze = (request, context, options) -> () -> new Answer();
        com.google.android.libraries.maps.fs.zzd startup = new com.google.android.libraries.maps.fs.zzd();
        zzat<Boolean> started = new zzat<>();
        // A set future means startup has finished, so the Tile is not held back waiting for it, as
        // a non-exempt request otherwise would be.
        started.set(true);
        startup.zzi.zza = started;
        // An array because the lambda handed to zzc can only capture effectively final locals;
        // writing online[0] changes what the next request sees.
        boolean[] online = {true};
        Pool pool = new Pool();
        zzc dispatcher = new zzc(() -> transports, () -> options -> () -> { }, () -> { }, key -> null,
                System::currentTimeMillis, (task, delay) -> null, startup, pool, () -> online[0], List.of(),
                new com.google.android.libraries.maps.bd.zza() {
                    public void zzc() {
                    }

                    public void zzd() {
                    }
                }, () -> new zzdj());
        zzd options = new zzd();
        options.zzb.zzc = 1;
        options.zzh = zzb.HTTP;

        // Offline with an attempt limit of 1, the request fails at once without the transport
        // being called, so only the status has anything to print.
        online[0] = false;
        dispatcher.zza(new Tile(), options, (result, status) -> System.out.println("offline: "
                + status.zza() + " (" + status.zzp + ")"), MoreExecutors.directExecutor());

        online[0] = true;
        dispatcher.zza(new Tile(), options, (result, status) -> System.out.println("online: "
                + status.zza() + ", response " + result.zzc.getClass().getSimpleName() + " after "
                + result.zzd + " attempt(s)"), MoreExecutors.directExecutor());
        pool.shutdown();
        pool.awaitTermination(5, TimeUnit.SECONDS);
    }
}
