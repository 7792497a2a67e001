/*
 * Sends typed requests through a chosen transport and runs them as retrying futures, with several
 * gates applied first. When a flag is set, each call first calls zzf_2.zzc(). The request then
 * fails at once if zzj.zzc() is false and options.zzb.zzc is 1. Otherwise it waits for the startup
 * future zze unless its class is exempt, and it may also wait for a delay set through zzc. After
 * the gates, zza picks a transport from options.zzh, builds the call, and wraps it in a retrying
 * future. Outcomes reach the caller's callbacks on the caller's executor, and failures go through
 * an error handler that records metrics, may call zzf_2.zzd(), and reports a status.
 */
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.fi.zzw;
import com.google.android.libraries.maps.go.zzak;
import com.google.android.libraries.maps.go.zzam;
import com.google.android.libraries.maps.go.zzx;
import com.google.android.libraries.maps.go.zzy;
import com.google.android.libraries.maps.ij.zzaa;
import com.google.android.libraries.maps.jj.zzae;
import com.google.android.libraries.maps.jj.zzaj;
import com.google.android.libraries.maps.jj.zzat;
import com.google.android.libraries.maps.kr.zzdj;
import com.google.android.libraries.maps.lv.zzcd;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class zzc implements com.google.android.libraries.maps.ey.zzb {
    private final com.google.android.libraries.maps.mo.zza<com.google.android.libraries.maps.fj.zzl> zzg;
    public final com.google.android.libraries.maps.mo.zza<zzw> zzb_4;
    private final com.google.android.libraries.maps.eq.zzq zzh_2;
    private final com.google.android.libraries.maps.gn.zza zzi;
    public final com.google.android.libraries.maps.hj.zza zzd;
    public final zzt zzc;
    public final zzaj zza;
    private final com.google.android.libraries.maps.ej.zzc zzj;
    /**
     * Built once from startupState.zzi.zza; while it is not done, requests whose classes are not
     * exempt are chained behind it.
     */
    public final zzae<Boolean> zze;
    /**
     * Matched against getSimpleName of each request class, so entries must be bare class names,
     * not qualified ones.
     */
    private final List<String> zzl;
    public final com.google.android.libraries.maps.bd.zza zzf_2;
    private final com.google.android.libraries.maps.nf.zza<zzdj> zzk;

    public zzc(com.google.android.libraries.maps.mo.zza<com.google.android.libraries.maps.fj.zzl> transportsProvider,
            com.google.android.libraries.maps.mo.zza<zzw> contextFactoryProvider,
            com.google.android.libraries.maps.eq.zzq requestCheck,
            com.google.android.libraries.maps.gn.zza metrics, com.google.android.libraries.maps.hj.zza clock,
            zzt delayScheduler, com.google.android.libraries.maps.fs.zzd startupState, zzaj executorService,
            com.google.android.libraries.maps.ej.zzc connectivity, List<String> exemptRequestNames,
            com.google.android.libraries.maps.bd.zza authTokenManager,
            com.google.android.libraries.maps.nf.zza<zzdj> flagsProvider) {
        zzg = transportsProvider;
        zzb_4 = contextFactoryProvider;
        zzh_2 = requestCheck;
        zzi = metrics;
        zzd = clock;
        zzc = delayScheduler;
        zza = executorService;
        zzj = connectivity;
        zze = com.google.android.libraries.maps.jj.zzw.zza(startupState.zzi.zza);
        zzl = exemptRequestNames;
        zzf_2 = authTokenManager;
        zzk = flagsProvider;
    }

    @Override
    public final <Q extends zzcd, S extends zzcd> com.google.android.libraries.maps.ey.zzc zza(Q request,
            com.google.android.libraries.maps.fa.zzd options, com.google.android.libraries.maps.ey.zze<Q, S> callback,
            Executor executor) {
        // This runs before every gate, so it happens even for requests that fail at once below.
        if (zzk.zza().zzc) {
            zzf_2.zzc();
        }
        // options.zzb.zzc is also the retry limit passed to the backoff in zza, so only
        // single-attempt requests are failed here when zzj.zzc() is false; a limit of 3 skips this
        // branch.
        if (!zzj.zzc() && options.zzb.zzc == 1) {
            // fails the request at once with the zzj status
            com.google.android.libraries.maps.ey.zzh attempt = new com.google.android.libraries.maps.ey.zzh(zzd);
            attempt.zza();
            // The future has already failed with status zzo.zzj, so zzm is called as soon as it is
            // attached, provided an executor was given.
            zzae failedFuture = com.google.android.libraries.maps.jj.zzw.zza(new com.google.android.libraries.maps.ey.zzn(com.google.android.libraries.maps.ey.zzo.zzj));
            zza(failedFuture, new zzm(this, request, options, callback, attempt), executor);
            return new zza(failedFuture);
        }
        // Both tests must hold to defer: once zze is done, or for an exempt class, the request
        // goes straight to zzb.
        if (!zze.isDone() && !zza(request)) {
            // waits for zze before sending, unless the request type is exempt
            zzae deferredFuture = com.google.android.libraries.maps.jj.zzf.zza(com.google.android.libraries.maps.jj.zzw.zza(zze),
                    new zzh(this, request, options, callback, executor), zza);
            com.google.android.libraries.maps.ey.zzh attempt = new com.google.android.libraries.maps.ey.zzh(zzd);
            // The attempt is started here, before the wait, so the wait on zze is part of the time
            // it records.
            attempt.zza();
            zza(deferredFuture, new zzg(this, request, options, callback, attempt), executor);
            return new zza(deferredFuture);
        }
        // Fast path: no gate applies, so the request is sent through zzb at once.
        return new zza(zzb(request, options, callback, executor));
    }

    final <Q extends zzcd, S extends zzcd> zzae<S> zza(Q request, com.google.android.libraries.maps.fi.zzp requestContext,
            com.google.android.libraries.maps.fa.zzd options, com.google.android.libraries.maps.ey.zze<Q, S> callback,
            Executor executor, com.google.android.libraries.maps.ey.zzh attempt) {
        try {
            attempt.zza();
            // Transports come from the provider at each send, not once at construction.
            com.google.android.libraries.maps.fj.zzl transports = zzg.zza();
            com.google.android.libraries.maps.ex.zzb channel = options.zzh;
            com.google.android.libraries.maps.fj.zzm transport;
            // PAINT uses zzc, HTTP uses zze, CHIME uses whatever zzd.zza() returns, and any other
            // channel calls transports.zzb.zza().zza() and then uses zza.
            if (channel.equals(com.google.android.libraries.maps.ex.zzb.PAINT)) {
                transport = transports.zzc;
            } else if (channel.equals(com.google.android.libraries.maps.ex.zzb.HTTP)) {
                transport = transports.zze;
            } else {
                boolean transportFlag = transports.zzf;
                if (channel.equals(com.google.android.libraries.maps.ex.zzb.CHIME)) {
                    transport = (com.google.android.libraries.maps.fj.zzm) transports.zzd.zza();
                } else {
                    transports.zzb.zza().zza();
                    transport = transports.zza;
                }
            }
            com.google.android.libraries.maps.fj.zzj call = transport.zza(request, requestContext, options);
            // The task zzf holds the transport call, so the retrying future can run it again on
            // each attempt.
            zzf task = new zzf(this, attempt, requestContext, options, call);
            int retrySetting = options.zzb.zzb;
            int retryLimit = options.zzb.zzc;
            // The backoff takes options.zzb.zzb and options.zzb.zzc, the same limit checked in the
            // entry method.
            com.google.android.libraries.maps.iy.zzc backoff = new com.google.android.libraries.maps.iy.zzc(retrySetting, retryLimit);
            com.google.android.libraries.maps.iy.zze retryStrategy = new com.google.android.libraries.maps.iy.zze(backoff);
            zzk retryListener = new zzk(this);
            zzaj executorService = zza;
            com.google.android.libraries.maps.iy.zzh.zza builder = com.google.android.libraries.maps.iy.zzh.zzb();
            builder.zzb_4 = zzaa.zzb(executorService);
            // The message states the rule: builder.zza or builder.zzb_4 must be present before the
            // retrying future is built.
            com.google.android.libraries.maps.ij.zzae.zzb(builder.zza.zza() || builder.zzb_4.zza(),
                    "Either executor or scheduledExecutorService needs to be set.");
            com.google.android.libraries.maps.iy.zzh retryingFuture;
            // The scheduled executor is builder.zzb_4's value when present, otherwise the one
            // returned by iy.zzh.zza().
            retryingFuture = new com.google.android.libraries.maps.iy.zzh<>(task, retryStrategy, retryListener,
                    (Executor) builder.zza.zza(builder.zzb_4).zzb(),
                    builder.zzb_4.zza() ? (ScheduledExecutorService) builder.zzb_4.zzb()
                    : com.google.android.libraries.maps.iy.zzh.zza(), builder.zzc, builder.zzd);
            // zzn sees the final outcome after all retries, not each attempt.
            zza(retryingFuture, new zzn(this, request, attempt, requestContext, retryingFuture, callback), executor);
            return retryingFuture;
        } catch (Throwable e) {
            // The throwable is rethrown unchanged; nothing here turns a setup failure into a
            // failed future.
            throw e;
        }
    }

    // request types named in zzl do not wait for zze
    final boolean zza(zzcd request) {
        // For example, a request of class a.b.FooRequest is exempt only if zzl contains
        // "FooRequest".
        return zzl.contains(request.getClass().getSimpleName());
    }

    final <Q extends zzcd, S extends zzcd> zzae<S> zzb(Q request, com.google.android.libraries.maps.fa.zzd options,
            com.google.android.libraries.maps.ey.zze<Q, S> callback, Executor executor) {
        // zzh_2.zza() runs before the request context is built, on every send that reaches this
        // method, including exempt and delayed ones.
        zzh_2.zza();
        com.google.android.libraries.maps.fi.zzp requestContext = zzb_4.zza().zza(options);
        com.google.android.libraries.maps.ey.zzh attempt = new com.google.android.libraries.maps.ey.zzh(zzd);
        // Only a positive options.zzc.zzb delays the send; zero or a negative value sends at once.
        if (options.zzc.zzb > 0) {
            // sends only after the delay scheduled through zzc
            zzat delayFuture = new zzat<>();
            // resultFuture runs zzj on zza once delayFuture completes, so the send happens only
            // after the scheduled delay.
            zzae resultFuture = com.google.android.libraries.maps.jj.zzf.zza(delayFuture,
                    new zzj(this, request, requestContext, options, callback, executor, attempt), zza);
            // zzc receives zzi, which is built around delayFuture, along with the delay; the
            // string it returns is handed to zzl.
            String s = zzc.zza(new zzi(delayFuture), options.zzc.zzb);
            zza(delayFuture, new zzl(this, s, request, requestContext, callback, attempt), executor);
            return resultFuture;
        }
        return zza(request, requestContext, options, callback, executor, attempt);
    }

    /**
     * Error handler: it first inspects the cause chain, then records metrics and reports a status
     * to the callback.
     */
    private final <Q extends zzcd, S extends zzcd> void zza(Throwable error, Q request,
            com.google.android.libraries.maps.fi.zzp requestContext, int attemptCount,
            com.google.android.libraries.maps.ey.zze<Q, S> callback,
            com.google.android.libraries.maps.ey.zzh attempt) {
        // rethrows runtime failures unless their cause is a SecurityException
        Throwable cause = error;
        while (true) {
            // The first RuntimeException in the chain that is not a CancellationException decides
            // the outcome: if its direct cause is not a SecurityException it is thrown, so no
            // callback runs. For example, an ExecutionException wrapping an IllegalStateException
            // throws that IllegalStateException.
            if (cause instanceof RuntimeException && !(cause instanceof CancellationException)) {
                if (!(cause.getCause() instanceof SecurityException)) {
                    throw (RuntimeException) cause;
                }
                com.google.android.libraries.maps.fu.zzo.zza();
                break;
            }
            // A chain with no such RuntimeException ends here and the error is reported normally.
            if (cause.getCause() == null) {
                break;
            }
            cause = cause.getCause();
        }
        // The attempt and request context are updated before the status is built, so the attempt
        // state read below reflects them.
        attempt.zza(zza);
        requestContext.zza();
        com.google.android.libraries.maps.ey.zzo status = com.google.android.libraries.maps.ey.zzo.zza(error);
        if (status.zzp == null) {
            String s = String.valueOf(attempt.zzc());
            // "last attempt state: " is 20 characters, so the capacity fits exactly; a 7-character
            // state gives 27.
            int capacity = String.valueOf(s).length() + 20;
            status = status.zza(new StringBuilder(capacity).append("last attempt state: ").append(s).toString());
        }
        // An invalid-auth-token status also calls zzf_2.zzd() before metrics and the callback.
        if (status.zzo.equals(com.google.android.libraries.maps.eq.zzh.INVALID_GAIA_AUTH_TOKEN)) {
            zzf_2.zzd();
        }
        request.getClass();
        // Duration is attempt.zzb minus attempt.zza, passed as a long together with the status
        // code and attempt count.
        zza(request, attempt.zzb - attempt.zza, status.zza(), attemptCount);
        // A null callback means the failure is only recorded, not reported.
        if (callback != null) {
            com.google.android.libraries.maps.ey.zzi builder = new com.google.android.libraries.maps.ey.zzi<>();
            builder.zza = request;
            com.google.android.libraries.maps.ey.zzi result = builder.zza(attemptCount);
            result.zzb = attempt;
            callback.zza(result.zza(), status);
        }
    }

    /**
     * Looks up metrics keyed by the request's class through zzak and fetches each from zzi only
     * when its key is non-null; the success counter is fetched only for SUCCESS.
     */
    final <Q extends zzcd> void zza(Q request, long duration, zzam status, int attemptCount) {
        zzx requestCounterKey = zzak.zzb(request.getClass());
        if (requestCounterKey != null) {
            com.google.android.libraries.maps.gm.zzh counter = (com.google.android.libraries.maps.gm.zzh) zzi.zza(requestCounterKey);
        }
        if (status.equals(zzam.SUCCESS)) {
            zzx successCounterKey = zzak.zzc(request.getClass());
            if (successCounterKey != null) {
                com.google.android.libraries.maps.gm.zzh counter = (com.google.android.libraries.maps.gm.zzh) zzi.zza(successCounterKey);
            }
        }
        zzy statusKey = zzak.zze(request.getClass());
        if (statusKey != null) {
            com.google.android.libraries.maps.gm.zze statusCounts = (com.google.android.libraries.maps.gm.zze) zzi.zza((com.google.android.libraries.maps.go.zzaa) statusKey);
            int statusCode = status.zzy;
        }
        zzy latencyKey = zzak.zza(request.getClass());
        if (latencyKey != null) {
            com.google.android.libraries.maps.gm.zze latencies = (com.google.android.libraries.maps.gm.zze) zzi.zza((com.google.android.libraries.maps.go.zzaa) latencyKey);
        }
        if (statusKey == null || latencyKey == null || requestCounterKey == null) {
            request.getClass();
        }
    }

    private static <S> void zza(zzae<S> future, com.google.android.libraries.maps.jj.zzx<S> futureCallback, Executor executor) {
        // With a null executor no callback is attached at all, so callers that pass null never get
        // completion or failure callbacks.
        if (executor != null) {
            com.google.android.libraries.maps.jj.zzw.zza(future, futureCallback, executor);
        }
    }

    /**
     * Static bridge that lets code outside this class invoke the private error handler on a given
     * instance.
     */
    static void access$4900(zzc scheduler, Throwable error, zzcd request, com.google.android.libraries.maps.fi.zzp requestContext, int attemptCount,
            com.google.android.libraries.maps.ey.zze callback, com.google.android.libraries.maps.ey.zzh attempt) {
        scheduler.zza(error, request, requestContext, attemptCount, callback, attempt);
    }
}
