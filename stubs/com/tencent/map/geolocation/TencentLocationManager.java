/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): the served SDK cannot load on a JVM (it loads
 * a dex from its assets and a native library). There is no location device here: the manager reports the location
 * it was given with setLocation. Plain own code with the members the app calls.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * One per process. A single-fix request answers on the given looper with the location set by setLocation (or
 * ERROR_UNKNOWN when none was set), unless removeUpdates cancelled it first.
 */
public class TencentLocationManager {
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    private static TencentLocationManager instance;

    private final Set<TencentLocationListener> waiting = new HashSet<>();
    private int coordinateType = COORDINATE_TYPE_GCJ02;
    private volatile TencentLocation location;

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** Gives the manager the device's location, in the coordinate type the app asked for. */
    public void setLocation(final double latitude, final double longitude, final float accuracy) {
        location = new TencentLocation() {
            @Override
            public String getProvider() {
                return "gps";
            }

            @Override
            public double getLatitude() {
                return latitude;
            }

            @Override
            public double getLongitude() {
                return longitude;
            }

            @Override
            public float getAccuracy() {
                return accuracy;
            }
        };
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    /** Returns 0: the request was accepted; the answer comes later on looper. */
    public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener,
                                          Looper looper) {
        synchronized (waiting) {
            waiting.add(listener);
        }
        new Handler(looper).post(() -> {
            synchronized (waiting) {
                if (!waiting.remove(listener)) {
                    return;
                }
            }
            TencentLocation fix = location;
            if (fix != null) {
                listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
            } else {
                listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location");
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (waiting) {
            waiting.remove(listener);
        }
    }
}
