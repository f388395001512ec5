package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detection on the accelerometer: a reading whose force reaches SHAKE_THRESHOLD times
 * gravity is a shake; readings within SHAKE_INTERVAL_NS of the last shake belong to it. It
 * listens from construction on; a device without an accelerometer never shakes.
 */
public class SensorManagerHelper implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    public static final float SHAKE_THRESHOLD = 2.7f;
    public static final long SHAKE_INTERVAL_NS = 500000000L;

    private OnShakeListener onShakeListener;
    // Starts one interval before 0 so that a first shake at timestamp 0 counts.
    private long lastShakeTime = -SHAKE_INTERVAL_NS;

    public SensorManagerHelper(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        double force = Math.sqrt(x * x + y * y + z * z);
        if (force < SHAKE_THRESHOLD || event.timestamp - lastShakeTime < SHAKE_INTERVAL_NS) {
            return;
        }
        lastShakeTime = event.timestamp;
        if (onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
