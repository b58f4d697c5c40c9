/*
 * Groups four public lists of MapItemResponse, one per field, with no logic of its own.
 */
package com.teltavik.rtd.lngh.entity;

import java.util.List;

@SuppressWarnings("unused")

public class MapInnerResponse {

    public List<MapItemResponse> ldWorkerHomeList;
    public List<MapItemResponse> ldCulturalPalaceList;
    public List<MapItemResponse> ldSanatoriumList;
    public List<MapItemResponse> ldSociatyAddressList;

}
