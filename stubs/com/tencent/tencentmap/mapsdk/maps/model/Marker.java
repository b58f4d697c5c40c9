/*
 * Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps): the served SDK cannot load on a JVM
 * (native map engine). Plain own code with only the members the app calls; it draws no map, only its markers.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A marker on a map; remove() takes it off the map's list and view again. */
public class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;
    private View label;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public Object getTag() {
        return options.getTag();
    }

    /** Draws the marker on the map's view as the given label (TencentMap does this). */
    public void show(ViewGroup view, View label) {
        this.label = label;
        view.addView(label);
    }

    public void remove() {
        owner.remove(this);
        if (label != null && label.getParent() != null) {
            ((ViewGroup) label.getParent()).removeView(label);
        }
    }
}
