/*
 * Collects one recording's data: per-axis sample buffers, pulse intervals, amplitudes, a metadata
 * map and a 4x4 grid of Series3. The constructor allocates every collection field empty rather
 * than null and fills the grid through initGrid; StateUpdater creates one on entry to RECORDING
 * and later hands it to the save task.
 */
package app.monitor.model;

import android.os.Build;

import app.sdk.model.SdkInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Measurement data.
 */

public class Measurement implements Serializable {
    public double duration;

    /**
     * StateUpdater stores System.currentTimeMillis() here, boxed as a Long.
     */
    public Number timestamp;
    public List<Integer> pulseIntervals;
    public ArrayList<Double> amplitudes;

    public HashMap<String, Object> metadata;

    // 4x4 grid of data
    public List<List<Series3>> grid;

    public AxisSamples sampleBuffer;
    public AxisSamples rawSamples;
    public AxisSamples filteredSamples;
    public AxisSamples residuals;

    public Measurement(){
        new ArrayList<>();
        sampleBuffer = new AxisSamples();
        SdkInfo sdkInfo = new SdkInfo();
        new ArrayList<>();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String sdkVersion = Build.VERSION.RELEASE;

        List<Diagnosis> diagnosis = new ArrayList<>();
        diagnosis.add(Diagnosis.NO_DIAGNOSIS);

        rawSamples = new AxisSamples();
        filteredSamples = new AxisSamples();
        residuals = new AxisSamples();

        new ArrayList<>();
        metadata = new HashMap<>();
        pulseIntervals = new ArrayList<Integer>();
        amplitudes = new ArrayList<Double>();

        initGrid();
    }

    // Init empty grid
    public final void initGrid() {
        // Replaces the whole grid, so a second call discards any collected series.
        grid = new ArrayList<>();
        for (int a = 0; a < 4; a++) {
            // Index a equals the current size, so add(a, ...) appends and grid.get(a) then returns
            // the new row.
            grid.add(a, new ArrayList<Series3>());
            for (int b = 0; b < 4; b++) {
                grid.get(a).add(b, new Series3());
            }
        }
    }
    // Axis data
    public class AxisSamples implements Serializable {

        /**
         * AxisSamples is an inner class, so each instance keeps a reference to its Measurement,
         * and serializing it also serializes that Measurement.
         */
        public List<Float> xs;
        public List<Float> ys;
        public List<Float> zs;

        public AxisSamples() {
            xs = new ArrayList<>();
            ys = new ArrayList<>();
            zs = new ArrayList<>();
        }

        // Appends the three components of sample 's'
        public void push(float[] s) {
            // s needs at least three elements and extra ones are ignored; a shorter array throws
            // ArrayIndexOutOfBoundsException after the lists already reached were appended,
            // leaving them unequal in length.
            xs.add(s[0]);
            ys.add(s[1]);
            zs.add(s[2]);
        }

    }


}
