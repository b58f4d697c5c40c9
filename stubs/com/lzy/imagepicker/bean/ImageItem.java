/*
 * Stand-in for the image picker library's picked-image bean (com.lzy.imagepicker, not served).
 * Own code written from the callers: the path and size fields they read and write. Serializable,
 * as the crop screen returns a list of them in an Intent extra.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
    public int width;
    public int height;
}
