package app.monitor.stats;

import java.util.ArrayList;

/**
 * Holds the pulse-detection state. Window, accumulator and timestamps are reset field by field
 * from StateUpdater.
 */
public class HeartRateEstimator {

    public SignalAnalyzer analyzer;
    public double threshold;
    public double baseline;
    public long lastPeakTime;
    public double[] accumulator = {0.0, 0.0, 0.0};
    public double kernelEnergy;
    public boolean pulseFound;
    public int beatCount;
    public int sampleCount;
    public ArrayList<Integer> intervals;
    public long lastTimestamp;
    public double[] kernel;
    public int index;
    public boolean windowFull;
    public double[] window;
    public long[] timestamps;

    // Average interval
    public int averageInterval() {
        // Integer division truncates, so [800, 810, 805] gives 805. An empty list gives 0.
        int sum = 0;
        int len = intervals.size();
        if (intervals.isEmpty()) return 0;
        for (int i = 0; i < len; i++) {
            sum += intervals.get(i);
        }
        return sum / (intervals.size());
    }

    public HeartRateEstimator() {
        // kernel is not assigned yet here, so this evaluates to 1.0
        kernelEnergy = energy(kernel);
        pulseFound = false;
        beatCount = 0;
        sampleCount = 0;
        intervals = new ArrayList<>();
        lastTimestamp = 0L;
        kernel = new double[]{-0.26037775, -0.264072118421053, -0.690280657894737, 0.320902447368421, 0.636459210526316,
                0.775235157894737, 0.61699875, 0.258818513157895, -0.0155936315789474, -0.107737578947368,
                -0.0730700131578947, -0.00178090789473684, 0.035345802631579, 0.0177359342105263, -0.0479446842105263,
                -0.145095802631579, -0.218533671052632, -0.243734131578947, -0.243979118421053, -0.229033460526316,
                -0.206577592105263};
        index = 0;
        windowFull = false;
        window = new double[21];
        timestamps = new long[]{0L, 0L, 0L};
    }

    /**
     * The result starts at 1, not 0, so a null or empty array gives 1.0 and any array gives at
     * least 1.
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

    /**
     * Only the first three values are summed, so the array needs at least three entries.
     */
    public final double averageLong(long[] values) {
        long sum = 0;
        for (int i=0; i<3; i++)
            sum += values[i];
        return (double) sum / values.length;
    }
}
