package com.teltavik.rtd.video;

import android.app.Application;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.k;

public class FfmpegRunner {

  public com.github.hiteshsondhi88.libffmpeg.e ffmpeg;
  public Application application;

  private LoadListener callback;

  public FfmpegRunner(Application application) {
    this.application = application;

    // The application is kept because the ffmpeg instance is obtained from it.
    ffmpeg = com.github.hiteshsondhi88.libffmpeg.e.a(this.application);
  }

  /**
   * Loads the ffmpeg binary; the listener set through setCallback hears success or failure.
   */
  public void load() {
    try {
      ffmpeg.a(new k() {
        @Override public void a() {

        }

        @Override public void b() {

        }

        // Binary could not be loaded on this device
        @Override public void c() {
          // With no callback set, load results are dropped.
          if (callback != null) {
            callback.onFailure("incompatible with this device");
          }
        }

        // Binary loaded
        @Override public void d() {
          if (callback != null) {
            callback.onSuccess();
          }
        }
      });
    } catch (FFmpegNotSupportedException e) {
      com.google.a.a.a.a.a.a_2.a(e);
    }
  }

  public void setCallback(LoadListener callback) {
    this.callback = callback;
  }

  /**
   * Runs a command split on single spaces, so an argument cannot contain a space and double spaces
   * give empty arguments.
   */
  public void execute(String command, final CommandListener listener) {

    try {
      String[] commandArray = command.split(" ");
      ffmpeg.a(commandArray, new com.github.hiteshsondhi88.libffmpeg.d() {
        @Override
        public void a(String s) {
          if (listener != null) {
            listener.onSuccess(s);
          }
        }

        @Override
        public void b(String s) {
          if (listener != null) {
            listener.onProgress(s);
          }
        }

        @Override
        public void c(String s) {
          if (listener != null) {
            listener.onFailure(s);
          }
        }

        @Override
        public void a() {

        }

        @Override
        public void b() {

        }
      });
    } catch (FFmpegCommandAlreadyRunningException e) {
      com.google.a.a.a.a.a.a_2.a(e);
    }
  }

  /**
   * After release, load and execute throw because ffmpeg is null.
   */
  public void release() {
    this.callback = null;
    this.ffmpeg = null;
    this.application = null;
  }
}
