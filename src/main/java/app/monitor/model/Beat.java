/*
 * Pairs a Statistics with sensor frames and an integer index, and orders beats by ascending index.
 */
package app.monitor.model;

public class Beat implements Comparable {
    public Statistics measurement;
    public float[][] samples;
    public int index;

    public Beat(Statistics measurement, float[][] samples, int i) {
        this.measurement = measurement;
        this.samples = samples;
        this.index = i;
    }

    @Override
    public int compareTo(Object o) {
        // Example: indexes 4500 and 3000 give 1500, so the first sorts after; a non-Beat argument
        // throws ClassCastException.
        return this.index - ((Beat) o).index;
    }
}
