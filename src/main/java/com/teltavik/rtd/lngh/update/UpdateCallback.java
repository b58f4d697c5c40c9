/*
 * Receives a numeric result code and optional data from upload and update tasks.
 */
package com.teltavik.rtd.lngh.update;

public interface UpdateCallback {
    void onTaskSuccess(int code, Object data);

    void onTaskFailure(int code, Object data);
}
