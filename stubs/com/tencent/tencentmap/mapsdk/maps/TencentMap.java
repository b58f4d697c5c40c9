/*
 * Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps): the served SDK cannot load on a JVM
 * (native map engine). Plain own code with only the members the app calls; it draws no map, only its markers.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map model: its markers, its camera, its listeners and the own-location layer fed by a LocationSource. Each
 * marker is drawn on the fragment's view as a label showing its title; a tap on it goes to the marker listener.
 */
public class TencentMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.9, 116.4), 10, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private MyLocationStyle myLocationStyle;
    private ViewGroup view;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        draw(marker);
        return marker;
    }

    /** Shows the map (its markers) in the fragment's view; null when the view goes away. */
    void setView(ViewGroup view) {
        this.view = view;
        for (Marker marker : markers) {
            draw(marker);
        }
    }

    private void draw(Marker marker) {
        if (view != null) {
            TextView label = new TextView(view.getContext());
            label.setText(marker.getTitle());
            label.setOnClickListener(v -> {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            });
            marker.show(view, label);
        }
    }

    /** Moves the camera at once and tells the camera listener. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(cameraPosition);
            listener.onCameraChangeFinished(cameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        if (locationActive) {
            locationSource.deactivate();
            locationActive = false;
        }
        locationSource = source;
        updateLocationLayer();
    }

    /** Switching the layer on activates the location source; switching it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationLayer();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    private void updateLocationLayer() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(location -> {
            });
        } else if (!myLocationEnabled && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    /** Called when the map's view goes away: the location source is let go. */
    void onDestroy() {
        setView(null);
        setMyLocationEnabled(false);
    }
}
