/*
 * Stand-in for the Tencent map utilities clustering (com.tencent.tencentmap.mapsdk.vector.utils.clustering, artifact
 * sdk-utilities): it needs the Tencent map SDK, which cannot load on a JVM. Plain own code with the members the app
 * calls; it groups items by their distance on the map at the current zoom.
 */
package com.tencent.tencentmap.mapsdk.vector.utils.clustering;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** One point handed to a ClusterManager. */
public interface ClusterItem {
    LatLng getPosition();
}
