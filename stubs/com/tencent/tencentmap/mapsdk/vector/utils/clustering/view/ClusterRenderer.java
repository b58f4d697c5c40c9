/*
 * Stand-in for the Tencent map utilities clustering (com.tencent.tencentmap.mapsdk.vector.utils.clustering, artifact
 * sdk-utilities): it needs the Tencent map SDK, which cannot load on a JVM. Plain own code with the members the app
 * calls; it groups items by their distance on the map at the current zoom.
 */
package com.tencent.tencentmap.mapsdk.vector.utils.clustering.view;

import com.tencent.tencentmap.mapsdk.vector.utils.clustering.Cluster;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;

import java.util.List;

/** Draws a ClusterManager's groups on the map. */
public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(List<Cluster<T>> clusters);
}
