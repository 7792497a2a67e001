/*
 * Keeps the mutable state of pulse detection as public fields, plus three helpers: an integer
 * average of stored heart rates, an energy measure of a sample array, and the mean of three peak
 * intervals. The constructor sets a fixed 21-value template, whose length recentSamples matches,
 * and StateUpdater writes most fields back to these starting values when finger search begins.
 */
package app.monitor.stats;

import java.util.ArrayList;

/**
 * Holds the pulse-detection state. Recent samples, correlations and peak intervals are reset field
 * by field from StateUpdater.
 */
public class HeartRateEstimator {

    public SignalAnalyzer analyzer;
    public double correlation;
    public double sampleEnergy;
    public long lastPeakTime;
    public double[] correlations = {0.0, 0.0, 0.0};
    public double templateEnergy;
    public boolean pulseLocked;
    public int confirmedPeaks;
    public int goodFrames;
    public ArrayList<Integer> heartRates;
    public long timeSincePeak;
    public double[] template;
    public int lostFrames;
    public boolean fingerDetected;
    public double[] recentSamples;
    public long[] peakIntervals;

    // Average heart rate
    public int averageHeartRate() {
        // Integer division truncates, so [74, 76, 75] gives 75. An empty list gives 0.
        int sum = 0;
        int len = heartRates.size();
        if (heartRates.isEmpty()) return 0;
        for (int i = 0; i < len; i++) {
            sum += heartRates.get(i);
        }
        return sum / (heartRates.size());
    }

    public HeartRateEstimator() {
        // template is not assigned yet here, so this evaluates to 1.0
        templateEnergy = energy(template);
        pulseLocked = false;
        confirmedPeaks = 0;
        goodFrames = 0;
        heartRates = new ArrayList<>();
        timeSincePeak = 0L;
        template = new double[]{-0.26037775, -0.264072118421053, -0.690280657894737, 0.320902447368421, 0.636459210526316,
                0.775235157894737, 0.61699875, 0.258818513157895, -0.0155936315789474, -0.107737578947368,
                -0.0730700131578947, -0.00178090789473684, 0.035345802631579, 0.0177359342105263, -0.0479446842105263,
                -0.145095802631579, -0.218533671052632, -0.243734131578947, -0.243979118421053, -0.229033460526316,
                -0.206577592105263};
        lostFrames = 0;
        fingerDetected = false;
        recentSamples = new double[21];
        // Three slots, the same count that average reads.
        peakIntervals = new long[]{0L, 0L, 0L};
    }

    /**
     * Starts at 1 and adds each value squared, so null or an empty array gives 1.0 and the result
     * is never below 1; e.g. {1, 2} gives 1 + 1 + 4 = 6.
     */
    public final double energy(double[] samples) {
        double energy = 1;

        if (samples != null) {
            for (double value : samples) {
                energy += Math.pow(value, 2);
            }
        }

        return energy;
    }

    public final double average(long[] values) {
        long sum = 0;
        // Only indexes 0 to 2 are summed, so the array needs at least three elements; e.g. {3, 6,
        // 9} gives 18 / 3 = 6.0.
        for (int i=0; i<3; i++)
            sum += values[i];
        return (double) sum / values.length;
    }
}
