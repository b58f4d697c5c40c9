/*
 * Lets the user crop the first picked image to a square and returns the cropped file to the
 * caller. onCreate loads that image into a gesture view and binds a square crop frame to it. The
 * OK button crops the image, names a timestamped PNG in a folder that holds a .nomedia marker, and
 * writes it on a new thread. That thread posts a message to a main-looper handler, which on
 * success puts the new path in place of the first picked item and finishes with the list as the
 * result.
 */
package com.teltavik.rtd.lngh.gestureimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alexvasilkov.gestures.commons.CropAreaView;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.teltavik.rtd.lngh.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MyImageCropActivity extends AppCompatActivity implements View.OnClickListener {
  private GestureImageView imageView;
  private CropAreaView cropArea;
  private ImagePicker imagePicker;
  /**
   * Bound to the main looper, so messages sent from the save thread are handled on the UI thread.
   */
  private Handler handler = new CropResultHandler();
  /**
   * The picker's selection list. Only index 0 is cropped and replaced.
   */
  private ArrayList<ImageItem> selectedItems;
  private boolean cropping = false;

  /**
   * Only builds the path and does not create the file. A failure to create the .nomedia marker is
   * only logged. The name is prefix, then the time as yyyyMMdd_HHmmss, then suffix, for example
   * IMG_ followed by that stamp and .png.
   */
  private File createOutputFile(File directory, String prefix, String suffix) {
    if (!directory.exists() || !directory.isDirectory()) {
      directory.mkdirs();
    }
    try {
      File noMedia = new File(directory, ".nomedia");
      if (!noMedia.exists()) {
        noMedia.createNewFile();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    String now = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
    String filename = prefix + now + suffix;
    return new File(directory, filename);
  }

  /**
   * Runs on the worker thread started by cropAndSave. Quality 90 is passed, but PNG output ignores
   * the quality value.
   */
  private void saveBitmap(Bitmap cropped, Bitmap.CompressFormat format, File imageOutputFile) {
    OutputStream out = null;
    try {
      out = getContentResolver().openOutputStream(Uri.fromFile(imageOutputFile));
      if (out != null) {
        cropped.compress(format, 90, out);
      }
      // Code 1001 is posted once compress returns. Code 1002 is posted only when opening or
      // writing the stream throws an IOException.
      Message.obtain(handler, 1001, imageOutputFile).sendToTarget();
    } catch (IOException e) {
      e.printStackTrace();
      Message.obtain(handler, 1002, imageOutputFile).sendToTarget();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Clears the flag so a later tap can crop again, then recycles the bitmap, so nothing may use
    // it after this call.
    cropping = false;
    cropped.recycle();
  }

  private void configureCropArea() {
    // A 1:1 aspect gives a square, non-rounded frame, and zero rule counts turn off grid lines.
    cropArea.setAspect(1.f);
    cropArea.setRounded(false);
    cropArea.update(true);
    cropArea.setRulesCount(0, 0);
  }

  /**
   * Crops the visible area and writes it to PNG off the main thread. The cropping flag drops
   * repeat taps until the current save ends. Before the picture has loaded (or when it failed to
   * load) there is nothing to crop, and the tap does nothing.
   */
  public void cropAndSave(File outputDirectory) {
    if (cropping) { return; }
    cropping = true;

    final Bitmap cropped = imageView.crop();
    if (cropped == null) { cropping = false; return; }
    final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    final File outputFile = createOutputFile(outputDirectory, "IMG_", ".png");

    new Thread() {
      @Override
      public void run() {
        saveBitmap(cropped, format, outputFile);
      }
    }.start();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        // The back button ends the activity with a cancelled result and saves nothing.
        setResult(RESULT_CANCELED);
        finish();
        break;
      case R.id.btn_ok:
        //salvar a imagem ao clicar em um 'concluir'
        File outputDir =  new File(Environment.getExternalStorageDirectory() + "/xflg/download");
        cropAndSave(outputDir);
        break;
      default:
        break;
    }
  }


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_crop);
    imagePicker = ImagePicker.getInstance();

    findViewById(R.id.btn_back).setOnClickListener(this);
    Button okButton = (Button) findViewById(R.id.btn_ok);
    okButton.setText(getString(R.string.ip_complete));
    okButton.setOnClickListener(this);
    TextView titleView = (TextView) findViewById(R.id.tv_des);
    titleView.setText(getString(R.string.ip_photo_crop));

    imageView = (GestureImageView) findViewById(R.id.image_crop_viewer);
    cropArea = (CropAreaView) findViewById(R.id.image_crop_area);
    cropArea.setImageView(imageView);
    configureCropArea();

    selectedItems = imagePicker.getSelectedImages();
    // Loads the first selected image. The picker's list must hold at least one item, or get(0)
    // throws.
    ImageLoader.loadImage(selectedItems.get(0).path, imageView, null);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops pending messages, so a save that ends after destruction does not set a result or call
    // finish.
    handler.removeCallbacksAndMessages(null);
  }

  private class CropResultHandler extends Handler {

    public CropResultHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      File imageOutputFile = (File) msg.obj;
      switch (msg.what) {
        case 1001:   //裁剪成功
          // Puts a new item that holds only the cropped file's path in place of item 0. The whole
          // list is returned under the "extra_result_items" extra with result code 1004. Any other
          // message code, including 1002, is ignored.
          selectedItems.remove(0);
          ImageItem item = new ImageItem();
          item.path = imageOutputFile.getAbsolutePath();
          selectedItems.add(0, item);
          Intent intent = new Intent();
          intent.putExtra("extra_result_items", selectedItems);
          setResult(1004, intent);
          finish();
          break;
        default:
          break;
      }
    }
  }

}
