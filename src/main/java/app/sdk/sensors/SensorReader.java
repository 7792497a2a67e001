/*
 * Reads device sensors on its own background thread and keeps the latest accelerometer, gyroscope,
 * gravity and orientation values so other threads can poll them. The constructor starts a
 * HandlerThread, and its Handler is what startSensor passes when it registers this object for one
 * sensor type, so every onSensorChanged call runs on that thread. Each callback replaces the array
 * for its sensor type, and getSnapshot copies whatever arrays are current. The expected order is:
 * construct, call startSensor once per sensor type, call getSnapshot as often as needed, then call
 * stopSensors once.
 */
package app.sdk.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Arrays;

public class SensorReader implements SensorEventListener {

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The clone keeps the stored array separate from event.values, which the framework may
            // reuse for later events.
            accelerometer = event.values.clone();
        } else if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroscope = event.values.clone();
        } else if (sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // rotationMatrix has nine elements, so this fills a 3x3 matrix that getOrientation can
            // read.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            float[] angles = new float[3];
            SensorManager.getOrientation(rotationMatrix, angles);
            for (int i = 0; i < angles.length; i++) {
                // getOrientation gives azimuth, pitch and roll in radians; they become whole
                // degrees before they replace orientation, e.g. 1.5708 becomes 90.
                angles[i] = Math.round(Math.toDegrees(angles[i]));
            }
            orientation = angles;
        } else if (sensor.getType() == Sensor.TYPE_GRAVITY) {
            gravity = event.values.clone();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public SensorManager sensorManager;
    // Each is replaced whole on sensorThread, never changed in place, so getSnapshot on another
    // thread sees either the old or the new reading.
    public volatile float[] accelerometer;
    public volatile float[] gyroscope;
    public volatile float[] orientation;
    /**
     * Used only as scratch space inside onSensorChanged on sensorThread, so it is not shared with
     * other threads.
     */
    public float[] rotationMatrix;
    public volatile float[] gravity;
    public HandlerThread handlerThread;
    public Handler handler;

    //constructor
    public SensorReader(Context context) {
        // Zero-filled starting arrays mean getSnapshot returns zeros, not nulls, for any sensor
        // that has not reported yet.
        accelerometer = new float[3];
        gravity = new float[3];
        gyroscope = new float[3];
        orientation = new float[3];
        rotationMatrix = new float[9];
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        handlerThread = new HandlerThread("sensorThread");
        handlerThread.start();
        // The Handler is bound to sensorThread's looper, so sensor callbacks are delivered there
        // instead of on the caller's thread.
        handler = new Handler(handlerThread.getLooper());
    }

    //sensor readings
    public void startSensor(int sensorType) {
        // Each call adds one sensor type at the game delivery rate, and all of them report to this
        // same listener and thread.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_GAME, handler);
    }

    // Stops every sensor started and ends sensorThread. getSnapshot keeps the last readings.
    public void stopSensors() {
        sensorManager.unregisterListener(this);
        handlerThread.quitSafely();
    }

    public float[][] getSnapshot() {
        // Rows are 0 gyroscope, 1 accelerometer, 2 orientation in whole degrees, 3 gravity; each
        // row is a copy, so callers cannot change the stored readings.
        float[][] snapshot = new float[4][3];
        snapshot[0] = Arrays.copyOf(gyroscope, gyroscope.length);
        snapshot[1] = Arrays.copyOf(accelerometer, accelerometer.length);
        snapshot[2] = Arrays.copyOf(orientation, orientation.length);
        snapshot[3] = Arrays.copyOf(gravity, gravity.length);
        return snapshot;
    }

}
