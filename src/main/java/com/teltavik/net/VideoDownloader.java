package com.teltavik.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file. A file already at the path is taken as the first part of the
 * download and the rest is asked for with a Range header; a server that ignores the range sends
 * the whole file again, which then replaces it.
 */
public class VideoDownloader {
    private final String taskId;
    private final String url;
    private final String path;
    private DownloadListener listener;
    private volatile long total;
    private volatile long downloaded;
    private volatile boolean cancelled;

    public VideoDownloader(String taskId, String url, String path) {
        this.taskId = taskId;
        this.url = url;
        this.path = path;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Size of the whole file in bytes, 0 while unknown. */
    public long getTotal() {
        return total;
    }

    /** Bytes in the file so far. */
    public long getDownloaded() {
        return downloaded;
    }

    /** Stops a running download after the current chunk; the partial file stays. */
    public void cancel() {
        cancelled = true;
    }

    /** Downloads on a new thread and tells the listener there; a cancelled task reports nothing. */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                boolean finished;
                try {
                    finished = download();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onDownloadFail(taskId);
                    }
                    return;
                }
                if (finished && listener != null) {
                    listener.onDownloadSuccess(path);
                }
            }
        }.start();
    }

    /** Called after each chunk written. */
    protected void onProgress(long downloaded, long total) {
    }

    /**
     * Downloads on the calling thread, creating the folder if needed. Returns false when cancelled
     * before the end.
     */
    public boolean download() throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long existing = file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        if (existing > 0) {
            connection.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        try {
            int code = connection.getResponseCode();
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            downloaded = append ? existing : 0;
            long length = connection.getContentLength();
            total = length < 0 ? 0 : downloaded + length;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    downloaded += n;
                    onProgress(downloaded, total);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
