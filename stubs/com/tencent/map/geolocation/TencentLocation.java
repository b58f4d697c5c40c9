/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): the served SDK cannot load on a JVM (it loads
 * a dex from its assets and a native library). There is no location device here: the manager reports the location
 * it was given with setLocation. Plain own code with the members the app calls.
 */
package com.tencent.map.geolocation;

/** One location fix. */
public interface TencentLocation {
    int ERROR_OK = 0;
    /** No location has been given to the manager. */
    int ERROR_UNKNOWN = 404;

    String getProvider();

    double getLatitude();

    double getLongitude();

    float getAccuracy();
}
