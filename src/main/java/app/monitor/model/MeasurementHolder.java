/*
 * Wraps one Measurement for serialization, storing the reference as given.
 */
package app.monitor.model;

import java.io.Serializable;

public class MeasurementHolder implements Serializable {
    public Measurement measurement;

    public MeasurementHolder(Measurement m) {
        measurement = m;
    }
}
