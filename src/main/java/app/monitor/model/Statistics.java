/*
 * Carries a deviation, a mean, a cell size and a 4x4 array of ScaledVector references, which the
 * constructor creates with every cell null.
 */
package app.monitor.model;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * 4x4 grid of scaled vectors
 */

public class Statistics implements Serializable{

    public double deviation;
    public double mean;
    public int cellSize;

    public Statistics() {
        // Init grid
        cells = (ScaledVector[][]) Array.newInstance(ScaledVector.class,4, 4);
    }

    public ScaledVector[][] cells;

}
