/*
 * Detects a shake from accelerometer readings and calls a listener on the main thread. start
 * registers for sensor updates, and onSensorChanged estimates how fast acceleration changed
 * between samples at least 100 ms apart. A fast enough change schedules a delayed message on
 * ShakeHandler, which calls notifyListener. stop unregisters and clears the handler, listener and
 * sensor, so setListener has to be called again before a later start.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 摇一摇
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * Compared against the change magnitude divided by the elapsed milliseconds, times 10000.
     */
    private static final int THRESHOLD = 3000; // 摇晃速度阈值
    /**
     * Readings that come less than this many milliseconds after the last accepted one are ignored.
     */
    private static final int MIN_INTERVAL = 100;
    private static final int MSG_SHAKE = 10011;
    private long lastTime = 0;
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    private SensorManager sensorManager;
    private Sensor sensor;

    private OnShakeListener listener;
    private ShakeHandler handler = new ShakeHandler(this);

    public void start() {

        // stop nulls the handler, so a restart builds a new one here.
        if (null == handler) {
            handler = new ShakeHandler(this);
        }

        if (null == sensorManager) {
            sensorManager = (SensorManager) SdkGlobals.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager != null && sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // Without an accelerometer, start registers nothing and no shake is ever reported.
        if (sensorManager != null && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (null != sensorManager) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }

        if (null != handler) {
            handler.removeMessages(MSG_SHAKE);
            handler = null;
        }

        listener = null;
        sensor = null;
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        // 现在检测时间
        long currentTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long diffTime = currentTime - lastTime;
        if (diffTime < MIN_INTERVAL) {
            return;
        }

        // 上一次检测的时间
        lastTime = currentTime;

        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // 将当前坐标设置为旧坐标
        lastX = x;
        lastY = y;
        lastZ = z;

        // For example, a change of magnitude 30 over 100 ms gives 30 / 100 * 10000 = 3000, exactly
        // the threshold. The first reading compares against zeros over a diffTime as large as the
        // clock value, so it only seeds the saved position.
        double diffDueTime = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
        if (diffDueTime >= THRESHOLD) {
            // Removing first debounces: a burst of fast readings yields one onShake, 300 ms after
            // the last of them.
            handler.removeMessages(MSG_SHAKE);
            handler.sendEmptyMessageDelayed(MSG_SHAKE, 300);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void notifyListener() {
        if (listener != null) {
            listener.onShake();
        }
    }


    /**
     * Bound to the main looper so onShake is delivered on the main thread; the weak reference
     * keeps a pending message from holding the detector alive.
     */
    public static class ShakeHandler extends Handler {

        private final WeakReference<ShakeDetector> detectorRef;

        public ShakeHandler(ShakeDetector detector) {
            super(Looper.getMainLooper());
            detectorRef = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(Message msg) {

            if (detectorRef == null) {
                return;
            }

            ShakeDetector detector = detectorRef.get();
            // If the detector has been collected, the message is dropped.
            if (detector == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHAKE:
                    detector.notifyListener();
                    break;
            }

        }
    }
}
