package com.teltavik.net;

/**
 * Result of a VideoDownloader task; called on the downloader's own thread.
 */
public interface DownloadListener {
    void onDownloadSuccess(String filePath);

    void onDownloadFail(String taskId);
}
