/*
 * Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps): the served SDK cannot load on a JVM
 * (native map engine). Plain own code with only the members the app calls; it draws nothing.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/** Where the camera looks: target, zoom level, tilt and bearing. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
