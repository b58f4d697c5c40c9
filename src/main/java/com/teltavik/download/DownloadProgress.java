package com.teltavik.download;

/**
 * Bytes received so far out of the whole file (total 0 while unknown).
 */
public class DownloadProgress {
    private final long position;
    private final long totalSize;

    public DownloadProgress(long position, long totalSize) {
        this.position = position;
        this.totalSize = totalSize;
    }

    public long getPosition() {
        return position;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
