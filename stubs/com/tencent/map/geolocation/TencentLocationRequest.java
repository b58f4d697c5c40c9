/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): the served SDK cannot load on a JVM (it loads
 * a dex from its assets and a native library). There is no location device here: the manager reports the location
 * it was given with setLocation. Plain own code with the members the app calls.
 */
package com.tencent.map.geolocation;

/** Options of a location request. */
public class TencentLocationRequest {
    private long interval;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
