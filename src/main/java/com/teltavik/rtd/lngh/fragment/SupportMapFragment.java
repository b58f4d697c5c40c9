package com.teltavik.rtd.lngh.fragment;

/**
 * The map fragment the map screens put in their layouts at map_frag; getMap() gives its TencentMap.
 */
public class SupportMapFragment extends com.tencent.tencentmap.mapsdk.maps.SupportMapFragment {
}
