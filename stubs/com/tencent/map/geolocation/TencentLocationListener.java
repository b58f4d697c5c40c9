/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): the served SDK cannot load on a JVM (it loads
 * a dex from its assets and a native library). There is no location device here: the manager reports the location
 * it was given with setLocation. Plain own code with the members the app calls.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
