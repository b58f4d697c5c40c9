/*
 * Told once whether loading the ffmpeg binary succeeded or failed, with a reason.
 */
package com.teltavik.rtd.video;

public interface LoadListener {
  void onSuccess();

  void onFailure(String  message);
}
