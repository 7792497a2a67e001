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
            accelerometer = event.values;
        } else if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroscope = event.values;
        } else if (sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientation);
            for (int i = 0; i < orientation.length; i++) {
                // getOrientation gives azimuth, pitch and roll in radians; they become whole
                // degrees in place, e.g. 1.5708 becomes 90.
                orientation[i] = Math.round(Math.toDegrees(orientation[i]));
            }
        } else if (sensor.getType() == Sensor.TYPE_GRAVITY) {
            gravity = event.values;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public SensorManager sensorManager;
    public float[] accelerometer;
    public float[] gyroscope;
    public float[] orientation;
    public float[] rotationMatrix;
    public float[] gravity;
    public HandlerThread handlerThread;
    public Handler handler;

    //constructor
    public SensorReader(Context context) {
        accelerometer = new float[3];
        gravity = new float[3];
        gyroscope = new float[3];
        orientation = new float[3];
        // Nine entries hold the 3x3 matrix that getRotationMatrixFromVector fills.
        rotationMatrix = new float[9];
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        handlerThread = new HandlerThread("sensorThread");
        // The thread must be started before getLooper, or the handler has no looper.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    //sensor readings
    public void startSensor(int sensorType) {
        // Events arrive on sensorThread through handler; a sensor type never started keeps its
        // zeroed array.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_GAME, handler);
    }

    /**
     * Rows are gyroscope, accelerometer, orientation and gravity, each copied so callers cannot
     * change the live arrays.
     */
    public float[][] getSnapshot() {
        float[][] snapshot = new float[4][3];
        snapshot[0] = Arrays.copyOf(gyroscope, gyroscope.length);
        snapshot[1] = Arrays.copyOf(accelerometer, accelerometer.length);
        snapshot[2] = Arrays.copyOf(orientation, orientation.length);
        snapshot[3] = Arrays.copyOf(gravity, gravity.length);
        return snapshot;
    }

}
