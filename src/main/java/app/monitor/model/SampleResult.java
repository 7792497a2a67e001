/*
 * Pairs a Statistics with a double array, storing both references without copying.
 */
package app.monitor.model;

public class SampleResult {
    public Statistics measurement;
    public double[] values;

    public SampleResult(Statistics measurement, double[] values) {
        this.measurement = measurement;
        this.values = values;
    }
}
