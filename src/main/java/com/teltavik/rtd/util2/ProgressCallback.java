/*
 * Receives an integer progress value from a running operation.
 */
package com.teltavik.rtd.util2;

public interface ProgressCallback
{
    public void onProgress(int progress);
}
