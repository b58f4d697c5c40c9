/*
 * Stand-in for the Tencent map utilities clustering (com.tencent.tencentmap.mapsdk.vector.utils.clustering, artifact
 * sdk-utilities): it needs the Tencent map SDK, which cannot load on a JVM. Plain own code with the members the app
 * calls; it groups items by their distance on the map at the current zoom.
 */
package com.tencent.tencentmap.mapsdk.vector.utils.clustering.view;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.Cluster;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces its previous markers on each regrouping: a group of at least minClusterSize items becomes one marker
 * titled with its size; smaller groups become one marker per item, which subclasses style in
 * onBeforeClusterItemRendered.
 */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final TencentMap map;
    private final List<Marker> markers = new ArrayList<>();
    private int minClusterSize = 4;

    public DefaultClusterRenderer(Context context, TencentMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }

    /** Called with the options of a single item's marker, its position already set. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    @Override
    public void onClustersChanged(List<Cluster<T>> clusters) {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() >= minClusterSize) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize()));
                markers.add(map.addMarker(options));
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    markers.add(map.addMarker(options));
                }
            }
        }
    }
}
