/*
 * Wraps a zero-filled double array whose length the constructor sets.
 */
package app.monitor.filter;

public class SampleBuffer {
    public double[] data;
    public SampleBuffer(int size){
        data = new double[size];
    }
}
