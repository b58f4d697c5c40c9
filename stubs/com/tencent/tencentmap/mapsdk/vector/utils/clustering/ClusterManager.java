/*
 * Stand-in for the Tencent map utilities clustering (com.tencent.tencentmap.mapsdk.vector.utils.clustering, artifact
 * sdk-utilities): it needs the Tencent map SDK, which cannot load on a JVM. Plain own code with the members the app
 * calls; it groups items by their distance on the map at the current zoom.
 */
package com.tencent.tencentmap.mapsdk.vector.utils.clustering;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.ClusterRenderer;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the items and regroups them whenever the camera stops moving (set it as the map's camera listener), then
 * hands the groups to the renderer. Items closer than GROUP_DISTANCE map pixels at the current zoom form one group.
 */
public class ClusterManager<T extends ClusterItem> implements TencentMap.OnCameraChangeListener {
    private static final double GROUP_DISTANCE = 100;
    private final TencentMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;

    public ClusterManager(Context context, TencentMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public synchronized void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public synchronized void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    /** Groups the items at the camera's zoom and renders the groups. */
    public synchronized void cluster() {
        double worldSize = 256 * Math.pow(2, map.getCameraPosition().zoom);
        List<Cluster<T>> clusters = new ArrayList<>();
        boolean[] taken = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (taken[i]) {
                continue;
            }
            double[] centre = project(items.get(i).getPosition(), worldSize);
            Cluster<T> cluster = new Cluster<>();
            for (int j = i; j < items.size(); j++) {
                if (taken[j]) {
                    continue;
                }
                double[] point = project(items.get(j).getPosition(), worldSize);
                if (Math.abs(point[0] - centre[0]) <= GROUP_DISTANCE && Math.abs(point[1] - centre[1]) <= GROUP_DISTANCE) {
                    taken[j] = true;
                    cluster.add(items.get(j));
                }
            }
            clusters.add(cluster);
        }
        renderer.onClustersChanged(clusters);
    }

    /** Web Mercator position in map pixels for a world worldSize pixels wide. */
    private static double[] project(LatLng position, double worldSize) {
        double x = (position.longitude / 360 + 0.5) * worldSize;
        double sin = Math.sin(Math.toRadians(position.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinished(CameraPosition position) {
        cluster();
    }
}
