/*
 * Writes bitmaps to disk as JPEG and builds scaled video thumbnails.
 */
package com.teltavik.rtd.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MediaUtils {

  /**
   * Returns 0 when the JPEG at quality 80 is written and 1 on any failure, including a failed
   * compress; both streams are closed either way.
   */
  public static int saveBitmap(Bitmap bitmap, String folderPath, String fileName) {

    File dir = new File(folderPath);
    if (!dir.exists()) {
      dir.mkdir();
    }

    // folderPath is joined without a separator, so it must end with one, as in "/pics/" + "a.jpg";
    // mkdir creates only the last folder level.
    File saveFile = new File(folderPath + fileName);
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    try {
      fos = new FileOutputStream(saveFile);
      bos = new BufferedOutputStream(fos);
      if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
        return 1;
      }
      bos.flush();
      return 0;
    } catch (Exception e) {
      return 1;
    } finally {
      try {
        if (bos != null) {
          bos.close();
        }
      } catch (Exception ignored) {
      }
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (Exception ignored) {
      }
    }
  }

  public static Bitmap createVideoThumbnail(String path, int width, int height, int kind) {
    // The full-size frame is recycled once it has been scaled.
    return ThumbnailUtils.extractThumbnail(
        ThumbnailUtils.createVideoThumbnail(path, kind), width, height,
        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
  }
}
