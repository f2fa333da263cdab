/*
 * Turns raw orientation readings from one shared OrientationEventListener into quarter-turn angles
 * and passes each change to the registered listeners. The first register call creates the sensor
 * listener, and every register call enables it when the device can detect orientation. The last
 * unregister disables it and forgets the last reported angle. Readings that round to the angle
 * already reported are dropped, so listeners hear only changes.
 */
package com.telvenia.radioxdevel.utils;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;

/**
 * Reports the device's rotation, snapped to 0, 90, 180 or 270 degrees, to its listeners whenever
 * it changes. The sensor is watched only while at least one listener is registered.
 */
public final class OrientationManager {

    public interface OrientationListener {
        void onOrientationChange(int degrees);
    }

    private static OrientationManager instance;

    private final ArrayList<OrientationListener> listeners = new ArrayList<>();
    private OrientationEventListener orientationEventListener;
    /**
     * -1 matches no snapped angle, so the first reading after a start, or after the last listener
     * has left, is always reported.
     */
    private int lastDegrees = -1;

    private OrientationManager() {
    }

    public static OrientationManager getInstance() {
        if (instance == null) {
            instance = new OrientationManager();
        }
        return instance;
    }

    public void register(OrientationListener listener) {
        // A listener registered twice is kept once, so it is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (orientationEventListener == null) {
            orientationEventListener = new OrientationEventListener(RadioTelveniaApplication.getAppContext(),
                    SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    // Rounds to the nearest quarter turn: 44 gives 89/90 = 0, so 0; 45 gives 1, so
                    // 90; 314 gives 3, so 270; 315 gives 4, which % 4 wraps to 0.
                    int degrees = ((orientation + 45) / 90 % 4) * 90;
                    if (degrees != lastDegrees) {
                        lastDegrees = degrees;
                        // Iterates over a copy so a listener may unregister itself from inside its
                        // own callback.
                        for (OrientationListener orientationListener : new ArrayList<>(listeners)) {
                            orientationListener.onOrientationChange(degrees);
                        }
                    }
                }
            };
        }
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    public void unregister(OrientationListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && orientationEventListener != null) {
            orientationEventListener.disable();
            lastDegrees = -1;
        }
    }
}
