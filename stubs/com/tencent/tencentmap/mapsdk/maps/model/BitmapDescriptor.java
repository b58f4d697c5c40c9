/*
 * Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps): the served SDK cannot load on a JVM
 * (native map engine). Plain own code with only the members the app calls; it draws nothing.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/** A marker image (the map draws none). */
public class BitmapDescriptor {
}
