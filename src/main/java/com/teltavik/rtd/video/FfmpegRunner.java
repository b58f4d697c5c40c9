/*
 * Runs ffmpeg commands through the library's FFmpeg instance for an Application. load installs the
 * binary and reports to the LoadListener given by setCallback; execute sends a command and relays
 * its success, progress and failure messages to a CommandListener. Failures reach the listeners
 * instead of being thrown. release clears every field, so load and execute cannot be used
 * afterwards.
 */
package com.teltavik.rtd.video;

import android.app.Application;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

public class FfmpegRunner {

  public FFmpeg ffmpeg;
  public Application application;

  private LoadListener callback;

  public FfmpegRunner(Application application) {
    this.application = application;

    ffmpeg = FFmpeg.getInstance(this.application);
  }

  public void load() {
    try {
      // The callback field is read when the handler fires, so a listener set after load but before
      // loading ends is still told.
      ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
        @Override public void onStart() {

        }

        @Override public void onFinish() {

        }

        // Binary could not be loaded on this device
        @Override public void onFailure() {
          if (callback != null) {
            callback.onFailure("incompatible with this device");
          }
        }

        // Binary loaded
        @Override public void onSuccess() {
          if (callback != null) {
            callback.onSuccess();
          }
        }
      });
    } catch (FFmpegNotSupportedException e) {
      // The synchronous not-supported case gets the same message as an asynchronous load failure.
      e.printStackTrace();
      if (callback != null) {
        callback.onFailure("incompatible with this device");
      }
    }
  }

  public void setCallback(LoadListener callback) {
    this.callback = callback;
  }

  public void execute(String command, final CommandListener listener) {

    try {
      // Splitting on single spaces means no argument may contain a space, and two spaces in a row
      // give an empty argument: "-i in.mp4 out.gif" becomes three arguments.
      String[] commandArray = command.split(" ");
      ffmpeg.execute(commandArray, new ExecuteBinaryResponseHandler() {
        @Override
        public void onSuccess(String s) {
          if (listener != null) {
            listener.onSuccess(s);
          }
        }

        @Override
        public void onProgress(String s) {
          if (listener != null) {
            listener.onProgress(s);
          }
        }

        @Override
        public void onFailure(String s) {
          if (listener != null) {
            listener.onFailure(s);
          }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
      });
    } catch (FFmpegCommandAlreadyRunningException e) {
      // A call made while another command still runs is reported as a failure with the exception's
      // message.
      e.printStackTrace();
      if (listener != null) {
        listener.onFailure(e.getMessage());
      }
    }
  }

  public void release() {
    this.callback = null;
    this.ffmpeg = null;
    this.application = null;
  }
}
