/*
 * Advances the measurement state machine kept on a CNV2 by one step per run, using the state,
 * previousState and stage fields that this class and CNV2 share. Each case first checks stage and,
 * on a match, sets a new state and returns at once, so this run's sample is not processed and the
 * new state's entry work waits for the next run. Entry work runs once per entry, because
 * previousState is set at its end. Most paths end by passing samples to processSample, and
 * RECORDING also appends one Beat per run to activity.measurements until FINISHED starts a
 * MeasurementSaveTask.
 */
package app.monitor;

import app.monitor.model.Beat;
import app.monitor.model.Measurement;
import app.monitor.model.Statistics;
import app.monitor.stats.HeartRateEstimator;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

import sdk.carenow.cnvitals.CNV2;

public class StateUpdater implements Runnable {
    public final CNV2 activity;
    public final Statistics statistics;
    public final double[] samples;
    // Uptime of the camera frame that this run carries. The remaining-seconds count below uses it,
    // not the current clock.
    public final long frameTime;

    public StateUpdater(CNV2 activity, Statistics statistics, double[] samples, long frameTime) {
        this.activity = activity;
        this.statistics = statistics;
        this.samples = samples;
        this.frameTime = frameTime;
    }

    @Override
    public void run() {
        // Read at the start of the run and stored unchanged in this run's Beat; the gravity check
        // below reads a separate, later snapshot.
        float[][] frames = activity.sensorReader.getSnapshot();

        switch (activity.state) {

            case FINDING_FINGER:

                if (activity.stage == CNV2.DetectionStage.FINGER_FOUND || activity.stage == CNV2.DetectionStage.TIMER_ABOVE_FINDING_FINGER_TIME) {
                    activity.state = CNV2.MeasureState.FINDING_PULSE;
                    return;
                }

                // While movementDetected is set, after too much movement, finger search waits
                // and processes no samples.
                if (activity.movementDetected) {
                    // This class sets movementDetected but never clears it, so finger search keeps
                    // returning here while it stays set; only the stage check above can still move
                    // on.
                    return;
                }

                // Reset runs once per entry into finger search. The estimator is put back to its
                // constructor values except the template, and recentSamples stays 21 long to match
                // the 21-value template.
                if (activity.previousState != CNV2.MeasureState.FINDING_FINGER) {
                    activity.messages.clear();

                    SystemClock.uptimeMillis();
                    // Releases the exposure lock that pulse search takes when it hands over to
                    // RECORDING, so each new finger search starts unlocked.
                    activity.unlockExposure();
                    Log.d("CNVitals", "RESETTING");
                    // Replacing the list discards the Beats of any recording cut short by finger
                    // removal or movement.
                    activity.measurements = new ArrayList<Beat>();
                    HeartRateEstimator estimator = activity.estimator;
                    estimator.recentSamples = new double[21];
                    estimator.lostFrames = 0;
                    estimator.fingerDetected = false;
                    estimator.goodFrames = 0;
                    estimator.pulseLocked = false;
                    estimator.heartRates = new ArrayList<>();
                    estimator.correlations = new double[]{0.0, 0.0, 0.0};
                    estimator.peakIntervals = new long[]{0L, 0L, 0L};
                    estimator.timeSincePeak = 0L;
                    estimator.lastPeakTime = 0L;
                    Log.d("CNVitals", "state changed to FINDING FINGER");
                    // Set last so the reset runs only on the first run in this state; re-entering
                    // from another state runs it again.
                    activity.previousState = CNV2.MeasureState.FINDING_FINGER;
                }

                activity.processSample(samples);
                return;

            case FINDING_PULSE:

                // Previous state stays FINDING_PULSE, so the next run in finger search performs
                // the full reset.
                if (activity.stage == CNV2.DetectionStage.FINGER_REMOVED){
                    activity.state = CNV2.MeasureState.FINDING_FINGER;
                    return;
                }

                // The lock time recorded here starts the 1000 ms window in RECORDING during which
                // no Beat is stored.
                if (activity.stage == CNV2.DetectionStage.PULSE_FOUND || activity.stage == CNV2.DetectionStage.TIMER_ABOVE_FINDING_PULSE_TIME) {
                        activity.lockExposure();
                        activity.exposureLockTime = SystemClock.uptimeMillis();
                        activity.state = CNV2.MeasureState.RECORDING;
                        return;
                }

                // pulseSearchStart marks entry into pulse search and is the start of the 10 s
                // timeout.
                if (activity.previousState != CNV2.MeasureState.FINDING_PULSE) {
                    activity.pulseSearchStart = SystemClock.uptimeMillis();
                    activity.percentageText.setText("FINDING PULSE");
                    Log.d("CNVitals", "state changed to FINDING PULSE");
                    activity.previousState = CNV2.MeasureState.FINDING_PULSE;
                }

                long now = SystemClock.uptimeMillis();
                // Example: search entered at uptime 5000 ms; at 15001 ms the gap is 10001, so
                // stage is forced and the next run's check above moves to RECORDING without a
                // found pulse.
                if ((now - activity.pulseSearchStart) > 10000) {
                    Log.e("CNVitals", "Pulse not found");
                    activity.stage = CNV2.DetectionStage.TIMER_ABOVE_FINDING_PULSE_TIME;
                    activity.messages.add("pulse_not_found");
                }
                activity.processSample(samples);
                return;

            case RECORDING:
                if (activity.stage == CNV2.DetectionStage.FINGER_REMOVED) {
                    activity.state = CNV2.MeasureState.FINDING_FINGER;
                    return;
                }

                if (activity.stage == CNV2.DetectionStage.TIMER_ABOVE_SAMPLE_TIME) {
                    activity.state = CNV2.MeasureState.FINISHED;
                    return;
                }

                // This check comes before the entry block, so previousState stays FINDING_PULSE
                // and recording setup waits until 1000 ms after the lock; until then samples are
                // only processed.
                if ((SystemClock.uptimeMillis() - activity.exposureLockTime) < 1000) {
                    activity.processSample(samples);
                    return;
                }

                // Entry run: the Measurement gets a wall-clock timestamp while sampleStartTime
                // uses uptime, and this run stores no Beat and processes no sample.
                if (activity.previousState != CNV2.MeasureState.RECORDING) {
                    // Start taking measurements
                    activity.heartData = new Measurement();
                    activity.sampleStartTime = SystemClock.uptimeMillis();
                    activity.heartData.timestamp = System.currentTimeMillis();
                    ++activity.pulseCount;
                    Log.d("CNVitals", "state changed to RECORDING");
                    activity.previousState = CNV2.MeasureState.RECORDING;
                    return;
                }

                if (activity.heartData != null) {
                    // Uses the current clock, not frameTime; after 30000 ms the stage flag makes
                    // the next run's check above switch to FINISHED.
                    if ((SystemClock.uptimeMillis() - activity.sampleStartTime) > 30000) {
                        activity.stage = CNV2.DetectionStage.TIMER_ABOVE_SAMPLE_TIME;
                    }
                }

                // Gravity magnitude check
                float[] gravity = activity.sensorReader.getSnapshot()[1];
                double gravityMagnitude = 0.0;
                for (float v : gravity) {
                    gravityMagnitude += Math.pow(v, 2.0);
                }
                gravityMagnitude = Math.sqrt(gravityMagnitude);

                // A gravity magnitude outside 6 to 14 counts as movement. It returns to finger
                // search with movementDetected set, but this run still records its sample.
                if ((gravityMagnitude > 14.0) || (gravityMagnitude < 6.0)) {
                    Log.d("CNVitals", "Too much movement detected");
                    activity.state = CNV2.MeasureState.ON_HOLD;
                    activity.movementDetected = true;
                    activity.state = CNV2.MeasureState.FINDING_FINGER;
                }

                // Uses frameTime. Example: elapsedMs 4500 gives 4500 / 1000 = 4 and 27 seconds
                // left; at 0 it shows 31, and since integer division truncates toward zero, an
                // offset of -200 also gives 31.
                int elapsedMs = (int) (frameTime - activity.sampleStartTime);
                int remainingSec = 31 - (elapsedMs / 1000);
                if (remainingSec != activity.remainingSeconds) {
                    activity.remainingSeconds = remainingSec;
                }
                // The Beat's index is elapsedMs, so sorting measurements orders Beats by frame
                // time.
                activity.measurements.add(new Beat(statistics, frames, elapsedMs));

                activity.processSample(samples);
                return;

            case FINISHED:
                // previousState guards this block, so the save task starts once per entry; no
                // branch here leaves FINISHED.
                if (activity.previousState == CNV2.MeasureState.FINISHED)
                    return;

                Log.d("CNVitals", "state changed to FINISHED");
                Log.d("CNVitals", "FINISHING");
                Measurement holder = activity.heartData;
                // MeasurementSaveTask is an inner class of CNV2, created through the activity
                // instance and given the Measurement and the Beat list collected during RECORDING.
                activity.new MeasurementSaveTask(holder, activity.measurements).execute(new String[0]);
                activity.previousState = CNV2.MeasureState.FINISHED;
                return;

            case ON_HOLD:
                // ON_HOLD only logs once and records previousState; no branch here changes state,
                // so later runs in it do nothing.
                if (activity.previousState == CNV2.MeasureState.ON_HOLD)
                    return;

                Log.d("CNVitals", "state changed to ON_HOLD");
                activity.previousState = CNV2.MeasureState.ON_HOLD;
                return;
        }

    }
}
