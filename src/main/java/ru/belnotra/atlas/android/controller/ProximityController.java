/*
 * Singleton that turns a "near" proximity-sensor reading into a click on a registered listener.
 * setEnable turns sensor listening on or off, and start/stop re-register or release it across
 * lifecycle pauses only while enabled. Each enable or start resets a 2-second window in which
 * readings are ignored.
 */
package ru.belnotra.atlas.android.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

public class ProximityController implements SensorEventListener {

    private static final String TAG = "ProximityController";
    private boolean enable = false;
    private boolean processing = false;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private View.OnClickListener clickListener;
    private long timeStampLast;

    private static ProximityController sProximityController;

    /**
     * The instance is created and cached even on devices without a proximity sensor, but callers
     * then get null, so they must null-check.
     */
    public static ProximityController getInstance(Context context) {
        if (sProximityController == null) {
            sProximityController = new ProximityController(context);
        }
        return sProximityController.isSupportProximity() ? sProximityController : null;
    }

    private ProximityController(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If the sensor service is missing, mProximity stays null and getInstance returns null.
        if (mSensorManager != null) {
            mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    private boolean isSupportProximity() {
        return mProximity != null;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEnable(boolean isEnable) {
        enable = isEnable;
        timeStampLast = System.currentTimeMillis();
        if (enable) {
            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI);
        } else {
            mSensorManager.unregisterListener(this);
        }
    }

    public void start() {
        if (!enable) {
            return;
        }

        // Restarts the 2-second ignore window so that a covered sensor at resume does not fire at
        // once.
        timeStampLast = System.currentTimeMillis();
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        if (!enable) {
            return;
        }

        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent proximityEvent) {
        // For example, a reading 1500 ms after start is dropped and one at 2100 ms is handled.
        if (System.currentTimeMillis() - timeStampLast < 2000L) {
            return;
        }
        if (!processing) {
            processing = true;

            // values[0] is the distance reading. A value of 0 or less counts as near and fires the
            // listener with a null view.
            if (proximityEvent.values[0] <= 0) {
                if (clickListener != null) {
                    clickListener.onClick(null);
                }
            }
            processing = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
