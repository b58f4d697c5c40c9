/*
 * Receives the output, failure and progress messages of one ffmpeg command.
 */
package com.teltavik.rtd.video;

public interface CommandListener {

  void onSuccess(String outputMessage);

  void onFailure(String outputMessage);

  void onProgress(String message);
}
