/*
 * Three independent lists of doubles for x, y and z, each created empty; nothing here keeps their
 * lengths equal. Measurement's grid holds sixteen of them.
 */
package app.monitor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Three lists of values.
 */

public class Series3 implements Serializable {
    public List<Double> xValues;
    public List<Double> yValues;
    public List<Double> zValues;

    public Series3() {
        xValues = new ArrayList<>();
        yValues = new ArrayList<>();
        zValues = new ArrayList<>();
    }
}
