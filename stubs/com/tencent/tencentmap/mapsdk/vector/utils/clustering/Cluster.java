/*
 * Stand-in for the Tencent map utilities clustering (com.tencent.tencentmap.mapsdk.vector.utils.clustering, artifact
 * sdk-utilities): it needs the Tencent map SDK, which cannot load on a JVM. Plain own code with the members the app
 * calls; it groups items by their distance on the map at the current zoom.
 */
package com.tencent.tencentmap.mapsdk.vector.utils.clustering;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Items lying close together on the map; its position is their mean. */
public class Cluster<T extends ClusterItem> {
    private final List<T> items = new ArrayList<>();

    void add(T item) {
        items.add(item);
    }

    public List<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }

    public LatLng getPosition() {
        double latitude = 0;
        double longitude = 0;
        for (T item : items) {
            latitude += item.getPosition().latitude;
            longitude += item.getPosition().longitude;
        }
        return new LatLng(latitude / items.size(), longitude / items.size());
    }
}
