/*
 * Stand-in for the image picker library's singleton (com.lzy.imagepicker, not served). Own code
 * written from the callers: it holds the list of picked images, which pickers add to and screens
 * read.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImagePicker {
    private static final ImagePicker instance = new ImagePicker();
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();

    public static ImagePicker getInstance() {
        return instance;
    }

    /** The picked images, as a live list. */
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }
}
