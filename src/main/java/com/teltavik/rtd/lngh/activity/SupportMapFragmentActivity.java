/*
 * Shows a Tencent map from the support map fragment in the layout. The camera is centred at
 * latitude 39.984066, longitude 116.307548, with zoom 15 and no tilt or rotation.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.teltavik.rtd.lngh.R;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class SupportMapFragmentActivity extends AppCompatActivity {
    /**
     * Protected so subclasses can use the map and its UI settings once super.onCreate has set
     * them.
     */
    protected TencentMap map;
    protected UiSettings uiSettings;
    private FragmentManager fragmentManager;
    private SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_map_fragment);
        fragmentManager = getSupportFragmentManager();
        // The layout must declare the map fragment with id map_frag. Otherwise the lookup gives
        // null and getMap throws.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_frag);
        map = mapFragment.getMap();
        uiSettings = map.getUiSettings();
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.
                        newCameraPosition(new CameraPosition(new LatLng(39.984066, 116.307548),
                                15f,
                                0f,
                                0f));
        map.moveCamera(cameraUpdate);
    }
}
