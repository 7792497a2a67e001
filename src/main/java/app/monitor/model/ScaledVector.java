/*
 * Divides the first three ints by scale in double arithmetic, so [10, 20, 30] with 10.0 gives (1,
 * 2, 3).
 */
package app.monitor.model;

public class ScaledVector{
    public double x;
    public double y;
    public double z;

    public ScaledVector(int[] values, double scale) {
        x = values[0] / scale;
        y = values[1] / scale;
        z = values[2] / scale;
    }
}
