package com.teltavik.net;

/**
 * Result of an UploadTask, called on the main thread.
 */
public interface UploadListener {
    /** The upload failed (no connection, or an HTTP status other than 200). */
    void onResult(int type, String taskId);

    /** The upload finished; data is the reply body as sent by the server. */
    void onResult(int type, String taskId, String data);
}
