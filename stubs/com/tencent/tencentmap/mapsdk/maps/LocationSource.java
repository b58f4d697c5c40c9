/*
 * Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps): the served SDK cannot load on a JVM
 * (native map engine). Plain own code with only the members the app calls; it draws nothing.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;

/** Supplies the map's own-location layer: the map calls activate when the layer is switched on. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
