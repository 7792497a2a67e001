/*
 * Tests zzc by giving it transports built from lambdas, a scheduler that only records delayed
 * tasks, a switchable online flag, an exempt list naming the Exempt class and a counter of auth
 * resets. Each test sets one channel's transport, sends a request with an attempt limit through
 * send, and checks the response, attempt count zzd and status that reach a Reply. The shared calls
 * counter tells how often a transport actually ran.
 */
package com.google.android.libraries.maps.fg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.libraries.maps.eq.zzh;
import com.google.android.libraries.maps.ex.zzb;
import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.ey.zzi;
import com.google.android.libraries.maps.ey.zzn;
import com.google.android.libraries.maps.ey.zzo;
import com.google.android.libraries.maps.fa.zzd;
import com.google.android.libraries.maps.fj.zzl;
import com.google.android.libraries.maps.fj.zzm;
import com.google.android.libraries.maps.go.zzam;
import com.google.android.libraries.maps.jj.zzaj;
import com.google.android.libraries.maps.jj.zzat;
import com.google.android.libraries.maps.kr.zzdj;
import com.google.android.libraries.maps.lv.zzcd;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class DispatcherTest {
    /**
     * One-thread scheduled executor that also implements zzaj so it can be given to zzc; tearDown
     * stops it after every test.
     */
    static final class Pool extends ScheduledThreadPoolExecutor implements zzaj {
        Pool() {
            super(1);
        }
    }

    static final class Tile implements zzcd {
    }

    /**
     * Its simple name is on the exempt list given to zzc, so unlike Tile it is sent before startup
     * finishes.
     */
    static final class Exempt implements zzcd {
    }

    static final class Answer implements zzcd {
    }

    // Keeps what the callback receives.
    static final class Reply implements zze<zzcd, zzcd> {
        final SettableFuture<zzi<zzcd, zzcd>> result = SettableFuture.create();
        zzo status;

        @Override
        public void zza(zzi<zzcd, zzcd> received, zzo receivedStatus) {
            // Written before the future is set, so a reader returning from get() also sees the
            // status; tests that only check isDone read status just when it is done.
            status = receivedStatus;
            result.set(received);
        }

        zzi<zzcd, zzcd> get() throws Exception {
            // Waits at most five seconds, so a callback that never comes fails with a
            // TimeoutException instead of hanging the test.
            return result.get(5, TimeUnit.SECONDS);
        }
    }

    private static final zzcd ANSWER = new Answer();
    private final Pool pool = new Pool();
    private final zzl transports = new zzl();
    private final com.google.android.libraries.maps.fs.zzd startup = new com.google.android.libraries.maps.fs.zzd();
    /**
     * Tasks given to the scheduler lambda are only stored here; a test fires them by hand.
     */
    private final List<Runnable> delayed = new ArrayList<>();
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Read by the online supplier on every request, so a test can change it between sends.
     */
    private boolean online = true;
    private long delayMillis;
    private int authResets;

    public DispatcherTest() {
        // Marks startup finished for every test; nonExemptRequestWaitsForStartup swaps in an unset
        // future to hold requests back.
        zzat<Boolean> started = new zzat<>();
        started.set(true);
        startup.zzi.zza = started;
    }

    @After
    public void tearDown() {
        pool.shutdownNow();
    }

    private zzc dispatcher() {
        // The scheduler lambda records each delayed task and its delay, online is read for
        // connectivity, List.of("Exempt") names classes that skip the startup wait, and the zzd
        // override counts auth resets.
        return new zzc(() -> transports, () -> options -> () -> { }, () -> { }, key -> null,
                System::currentTimeMillis, (task, delay) -> {
                    delayed.add(task);
                    delayMillis = delay;
                    return "delay";
                }, startup, pool, () -> online, List.of("Exempt"),
                new com.google.android.libraries.maps.bd.zza() {
                    @Override
                    public void zzc() {
                    }

                    @Override
                    public void zzd() {
                        authResets++;
                    }
                }, () -> new zzdj());
    }

    /**
     * The attempt limit goes into options.zzb.zzc; requests use the HTTP channel, served by
     * transports.zze, unless a test changes zzh.
     */
    private static zzd options(int attemptLimit) {
        zzd options = new zzd();
        options.zzb.zzc = attemptLimit;
        options.zzh = zzb.HTTP;
        return options;
    }

    private Reply send(zzc dispatcher, zzcd request, zzd options) {
        Reply reply = new Reply();
        dispatcher.zza(request, options, reply, MoreExecutors.directExecutor());
        return reply;
    }

    private Reply send(zzcd request, zzd options) {
        return send(dispatcher(), request, options);
    }

    private static zzm answering(zzcd response) {
        return (request, context, options) -> () -> response;
    }

    // Counts its calls; throws each of errors in turn, then answers ANSWER.
    private zzm transport(Exception... errors) {
        // One iterator is shared by every callable this transport returns, so retries of a request
        // use up the errors in order: transport(a, b) fails the first two attempts and answers on
        // the third.
        Iterator<Exception> failures = List.of(errors).iterator();
        return (request, context, options) -> () -> {
            calls.incrementAndGet();
            if (failures.hasNext()) {
                throw failures.next();
            }
            return ANSWER;
        };
    }

    @Test
    public void eachChannelGetsItsTransportsAnswer() throws Exception {
        // A separate Answer per channel lets assertSame prove which transport answered: PAINT from
        // zzc, HTTP from zze, CHIME from the zzd supplier, OTHER from zza.
        Map<zzb, zzcd> answers = Map.of(zzb.PAINT, new Answer(), zzb.HTTP, new Answer(), zzb.CHIME, new Answer(),
                zzb.OTHER, new Answer());
        transports.zzc = answering(answers.get(zzb.PAINT));
        transports.zze = answering(answers.get(zzb.HTTP));
        transports.zzd = () -> answering(answers.get(zzb.CHIME));
        transports.zza = answering(answers.get(zzb.OTHER));
        transports.zzb = () -> () -> null;
        for (zzb channel : zzb.values()) {
            zzd options = options(1);
            options.zzh = channel;
            Tile request = new Tile();
            Reply reply = send(request, options);
            zzi<zzcd, zzcd> result = reply.get();
            assertSame(answers.get(channel), result.zzc);
            assertSame(request, result.zza);
            assertEquals(1, result.zzd);
            assertEquals(zzam.SUCCESS, reply.status.zza());
        }
    }

    @Test
    public void offlineFailsAtOnceOnlyWithAttemptLimitOne() throws Exception {
        online = false;
        transports.zze = transport();
        // With limit 1 an offline request is refused inside zza: the future is already done,
        // status.zzo is zzo.zzj.zzo and the transport was never called.
        Reply refused = send(new Tile(), options(1));
        assertTrue(refused.result.isDone());
        assertEquals(zzo.zzj.zzo, refused.status.zzo);
        assertEquals(0, calls.get());

        // Still offline, a limit of 2 lets the request go out and succeed on its first call.
        assertSame(ANSWER, send(new Tile(), options(2)).get().zzc);
        assertEquals(1, calls.get());
    }

    @Test
    public void nonExemptRequestWaitsForStartup() throws Exception {
        zzat<Boolean> starting = new zzat<>();
        startup.zzi.zza = starting;
        transports.zze = transport();
        zzc dispatcher = dispatcher();
        // Startup's future is unset, so this Tile waits, while the Exempt request on the same
        // dispatcher is answered at once; setting the future releases the waiting one.
        Reply waiting = send(dispatcher, new Tile(), options(1));
        assertSame(ANSWER, send(dispatcher, new Exempt(), options(1)).get().zzc);
        assertEquals(1, calls.get());
        assertFalse(waiting.result.isDone());

        starting.set(true);
        assertSame(ANSWER, waiting.get().zzc);
        assertEquals(2, calls.get());
    }

    @Test
    public void positiveDelaySendsOnlyAfterTheSchedulerFires() throws Exception {
        transports.zze = transport();
        zzd options = options(1);
        // A 50 ms delay in options.zzc.zzb sends the work to the scheduler lambda instead of
        // running it, so the transport is not called until the recorded task runs.
        options.zzc.zzb = 50;
        Reply reply = send(new Tile(), options);
        assertEquals(50, delayMillis);
        assertEquals(0, calls.get());

        delayed.get(0).run();
        assertSame(ANSWER, reply.get().zzc);
        assertEquals(1, calls.get());
    }

    @Test
    public void failureIsRetriedUpToTheAttemptLimit() throws Exception {
        transports.zze = transport(new IOException("flaky"));
        Reply recovered = send(new Tile(), options(3));
        assertSame(ANSWER, recovered.get().zzc);
        // One IOException then success gives 2 attempts; three failures with limit 3 give 3
        // attempts, 3 calls and status UNKNOWN.
        assertEquals(2, recovered.get().zzd);

        calls.set(0);
        IOException down = new IOException("down");
        transports.zze = transport(down, down, down);
        Reply failed = send(new Tile(), options(3));
        assertEquals(3, failed.get().zzd);
        assertEquals(3, calls.get());
        assertEquals(zzh.UNKNOWN, failed.status.zzo);
    }

    @Test
    public void invalidAuthTokenResetsTheToken() throws Exception {
        // A zzn carrying INVALID_GAIA_AUTH_TOKEN reaches the callback with that status and makes
        // zzc call the zzd override once.
        transports.zze = transport(new zzn(new zzo(zzh.INVALID_GAIA_AUTH_TOKEN, null)));
        Reply reply = send(new Tile(), options(1));
        reply.get();
        assertEquals(zzh.INVALID_GAIA_AUTH_TOKEN, reply.status.zzo);
        assertEquals(1, authResets);
    }

    @Test
    public void runtimeFailureIsReportedOnlyWhenCausedBySecurityException() throws Exception {
        // A RuntimeException caused by a SecurityException is reported as a failure after one
        // attempt, with status UNKNOWN.
        transports.zze = transport(new RuntimeException(new SecurityException("denied")));
        Reply reported = send(new Tile(), options(1));
        assertEquals(1, reported.get().zzd);
        assertEquals(zzh.UNKNOWN, reported.status.zzo);

        IllegalStateException broken = new IllegalStateException("broken");
        transports.zze = transport(broken);
        SettableFuture<Throwable> thrown = SettableFuture.create();
        // Runs each task inline and keeps its RuntimeException, because any other runtime failure
        // escapes the dispatcher's task instead of reaching the callback.
        Executor catching = task -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                thrown.set(e);
            }
        };
        Reply rethrown = new Reply();
        dispatcher().zza(new Tile(), options(1), rethrown, catching);
        assertSame(broken, thrown.get(5, TimeUnit.SECONDS));
        assertFalse(rethrown.result.isDone());
    }
}
