/*
 * Shows a live Camera preview on a SurfaceView and sizes both the view and the preview to the
 * screen. The view is its own holder callback, so surface creation attaches the current camera and
 * starts the preview, and each surface change restarts it through showCamera. applyPreviewSize
 * picks a supported size near the screen's aspect ratio, stretches the view to screen width at
 * that ratio, and writes the size and stored flash mode into the camera parameters.
 */
package com.teltavik.rtd.video;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

  /**
   * Reaches the camera only when applyPreviewSize next runs.
   */
  private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
  private Context context;

  private static final String TAG = CameraPreview.class.getSimpleName();
  private SurfaceHolder holder;
  private Camera camera;

  @SuppressWarnings("deprecation")
public CameraPreview(Context context, Camera camera) {
    super(context);
    this.camera = camera;

    this.context = context;

    holder = getHolder();
    holder.addCallback(this);

    // Push buffers were needed for camera preview on older Android versions; the call is
    // deprecated and ignored on newer ones.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  private Camera.Size chooseOptimalSize(List<Camera.Size> supportSize, int width, int height) {
    double ratio;
    // The ratio is always long side over short side, so orientation does not matter: a 1080x1920
    // screen gives about 1.78.
    if (width > height) {
      ratio = (double) width / height;
    } else {
      ratio = (double) height / width;
    }

    double minDifference = Double.MAX_VALUE;

    Camera.Size optimalSize = null;
    if (supportSize == null) {
      return null;
    }

    for (Camera.Size size : supportSize) {

      double sizeRatio = (double) size.width / size.height;
      if (size.height >= size.width) {
        sizeRatio = (float) size.height / size.width;
      }
      // Sizes more than 0.1 off the screen ratio are skipped: for that screen 1280x720 (1.78)
      // passes and 640x480 (1.33) does not.
      if (Math.abs(sizeRatio - ratio) > 0.1) {
        continue;
      }
      if (Math.abs(size.height - height) < minDifference) {
        optimalSize = size;
        minDifference = Math.abs(size.height - height);
      }
    }

    // No size matches the aspect ratio: take the one closest in height
    if (optimalSize == null) {
      minDifference = Double.MAX_VALUE;
      for (Camera.Size size : supportSize) {
        if (Math.abs(size.height - height) < minDifference) {
          optimalSize = size;
          minDifference = Math.abs(size.height - height);
        }
      }
    }
    return optimalSize;
  }

  private void applyPreviewSize(Camera camera) {

    int width = ScreenUtils.getScreenWidth(context);
    int height = ScreenUtils.getScreenHeight(context);

    Camera.Parameters parameters = camera.getParameters();
    List<Camera.Size> supportSize = parameters.getSupportedPreviewSizes();
    if (supportSize != null) {
      Camera.Size size = chooseOptimalSize(supportSize, width, height);

      float computedHeight = (float) size.height;
      float computedWidth = (float) size.width;

      // computedHeight becomes the long-over-short ratio of the chosen size, so the view height is
      // screen width times it: 1280x720 on a 1080-wide screen gives about 1920, truncated to int.
      if (computedHeight >= computedWidth) {
        computedHeight = ((float)size.height ) / (float)size.width;
      } else {
        computedHeight = ((float)size.width) / (float)size.height;
      }

      int finalHeight = (int)(computedHeight * width);
      int finalWidth  = width;

      // The size goes into the layout params, so the next layout pass measures the view to it.
      getLayoutParams().width = finalWidth;
      getLayoutParams().height = finalHeight;
      requestLayout();

      parameters = camera.getParameters();
      parameters.setPreviewSize(size.width, size.height);
      parameters.setFlashMode(flashMode);
      // The new preview size and flash mode take effect only once the parameters are written back
      // here.
      camera.setParameters(parameters);
    }
  }

  public void showCamera(Camera newCamera) {
    if (holder.getSurface() == null) {
      return;
    }

    try {
      // Any failure while stopping the old camera, including a null camera, is ignored so the
      // switch goes on.
      camera.stopPreview();
    } catch(Exception ignored) {

    }

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      if(newCamera != null) {
        newCamera.setDisplayOrientation(90);
      }
    }

    setCamera(newCamera);
    try {
      camera.setPreviewDisplay(holder);
      applyPreviewSize(camera);
      // A failure while attaching, sizing or starting is only logged.
      camera.startPreview();
    } catch (Exception e) {
      Log.d("View", "Error starting camera preview: " + e.getMessage());
    }
  }

  public void setCamera(Camera camera) {
    this.camera = camera;
  }

  public void setFlashMode(String flashMode) {
    this.flashMode = flashMode;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    try {
      if (null != camera) {
        camera.setPreviewDisplay(holder);

        applyPreviewSize(camera);
        camera.startPreview();
      }

    } catch (IOException e) {
      Log.d("View", "Error setting camera preview: " + e.getMessage());
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // Each size or format change stops and restarts the preview with the same camera, re-applying
    // the preview size.
    showCamera(this.camera);
  }


}
