package com.teltavik.rtd.lngh.provider.model;

import java.util.List;

/**
 * App version history reply; data holds one item per released version.
 */
public class UpdateInfoResponseDTO {
    public List<UpdateInfoResponseItemDTO> data;
}
