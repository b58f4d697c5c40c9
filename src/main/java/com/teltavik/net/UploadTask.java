/*
 * Uploads a file off the main thread and returns the outcome to the main thread. start runs upload
 * on a new thread. upload gives the reply text, or null for a non-200 status, and any exception
 * also leaves null. The result is posted through the shared main-thread handler, and null or not
 * picks which onResult overload the listener gets.
 */
package com.teltavik.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one file: POST of the raw file bytes as application/octet-stream plus the extra headers
 * given. The reply body (the app's response envelope) goes to the listener on the main thread,
 * together with the type and task id the task was made with.
 */
public class UploadTask {
    /**
     * One handler on the main looper serves every task; posting through it is what puts each
     * listener call on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int type;
    private final String taskId;
    private final String url;
    private final String filePath;
    private final HashMap<String, String> headers;
    /**
     * Read only inside the posted Runnable, so whichever listener is set when the result arrives
     * gets it; if none is set, the result is dropped.
     */
    private UploadListener listener;

    public UploadTask(int type, String taskId, String url, String filePath, HashMap<String, String> headers) {
        this.type = type;
        this.taskId = taskId;
        this.url = url;
        this.filePath = filePath;
        this.headers = headers;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /** Uploads on a new thread. */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                // Stays null when upload throws or answers a non-200 status, and that null selects
                // the two-argument onResult.
                String reply = null;
                try {
                    reply = upload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String data = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (data == null) {
                            listener.onResult(type, taskId);
                        } else {
                            listener.onResult(type, taskId, data);
                        }
                    }
                });
            }
        }.start();
    }

    private String upload() throws IOException {
        File file = new File(filePath);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Declares the body size up front from the file length, so the file is streamed rather
            // than buffered whole; the bytes copied must match that count.
            connection.setFixedLengthStreamingMode((int) file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Applied after Content-Type, so an entry with that name in the map replaces the
            // octet-stream value.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            // Any other status, other 2xx codes included, counts as failure, and its body is not
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream reply = connection.getInputStream();
            try {
                copy(reply, body);
            } finally {
                reply.close();
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including an exception from getOutputStream or getResponseCode.
            connection.disconnect();
        }
    }

    /**
     * Copies in 8 KiB chunks until read returns -1 and leaves both streams open for the caller to
     * close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
