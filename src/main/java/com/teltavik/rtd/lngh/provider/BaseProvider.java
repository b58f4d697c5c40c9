/*
 * A base for providers that POST an encoded body over HttpURLConnection and turn the reply into
 * success or error events. A subclass builds the body with buildRequestBody and calls sendRequest.
 * RequestTask then performs the POST on AsyncTask's thread pool and, back on the main thread,
 * parses the reply. It passes decrypted payloads to onResult and sends error codes through
 * dispatchEvent. Errors that the subclass's handleEvent does not handle go to the listener's
 * onError, and notifyListenerResult is the matching path for results.
 */
package com.teltavik.rtd.lngh.provider;

import android.os.AsyncTask;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.ResponseMsgBean;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseProvider {
    /**
     * Decides in buildRequestBody whether a token is included and which encryption type is used.
     */
    public enum TokenLevel {NO_NEED_TOKEN_0, CAN_TOKEN_1, MUST_TOKEN_2}

    /**
     * Every notify method checks it for null, so events that arrive after detachListener are
     * dropped.
     */
    protected ProviderCallback listener;

    public void setListener(ProviderCallback providerCallback) {
        this.listener = providerCallback;
    }

    public void detachListener() {
        this.listener = null;
    }

    /**
     * Returns true when the subclass has dealt with the event; false sends the event on to the
     * listener as an error.
     */
    protected abstract boolean handleEvent(int event, int errorCode, Object obj);

    protected abstract void onResult(int requestCode, String result);

    protected void dispatchEvent(int event, int errorCode, Object obj) {
        if (!handleEvent(event, errorCode, obj)) {
            notifyListenerError(errorCode, obj);
        }
    }

    protected void notifyListenerResult(int successCode, Object obj) {
        if (listener != null) {
            listener.onSuccess(successCode, obj);
        }
    }

    protected void notifyListenerError(int errorCode, Object obj) {
        if (listener != null) {
            listener.onError(errorCode, obj);
        }
    }

    /**
     * For example, CAN_TOKEN_1 with a logged-in session builds the request with a token and
     * ENC_TYPE_2; logged out, it builds without a token and with ENC_TYPE_1. A null tokenLevel
     * throws NullPointerException at the switch.
     */
    protected String buildRequestBody(String content, TokenLevel tokenLevel) {
        String requestBody = "";
        switch (tokenLevel) {
            case NO_NEED_TOKEN_0:
                requestBody = MsgHandler.encodeBody(MsgHandler.buildRequest(content, false, MsgHandler.EncType.ENC_TYPE_1));
                break;
            case CAN_TOKEN_1:
                if (SessionStore.getInstance().isLoggedIn()) {
                    requestBody = MsgHandler.encodeBody(MsgHandler.buildRequest(content, true, MsgHandler.EncType.ENC_TYPE_2));

                } else {
                    requestBody = MsgHandler.encodeBody(MsgHandler.buildRequest(content, false, MsgHandler.EncType.ENC_TYPE_1));
                }
                break;
            case MUST_TOKEN_2:
                requestBody = MsgHandler.encodeBody(MsgHandler.buildRequest(content, true, MsgHandler.EncType.ENC_TYPE_2));
                break;
        }
        return requestBody;
    }

    protected void sendRequest(String requestUrl, String requestBody, int requestCode) {
        RequestTask requestTask = new RequestTask(requestUrl, requestBody, requestCode, BaseProvider.this);
        // Requests share AsyncTask's thread pool, so they run in parallel.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class RequestTask extends AsyncTask<Void, Void, String> {
        /**
         * Held weakly so that a pending request does not keep the provider alive; a provider that
         * has been collected gets no reply.
         */
        private final WeakReference<BaseProvider> provider;
        private String requestBody;
        private String url;
        private int requestCode;

        RequestTask(String url, String requestBody, int requestCode, BaseProvider baseProvider) {
            this.url = url;
            this.requestBody = requestBody;
            this.requestCode = requestCode;
            this.provider = new WeakReference<>(baseProvider);
        }

        /**
         * Returns the whole body as one string, or null after any exception; handleResponse then
         * passes that null on to the parser.
         */
        protected String executeRequest(Void... voids) {
            HttpURLConnection connection = null;
            PrintWriter out = null;
            BufferedReader reader = null;
            StringBuilder response = new StringBuilder();
            try {
                LogUtils.v(url + ", request:" + requestBody);
                URL httpUrl = new URL(url);
                connection = (HttpURLConnection) httpUrl.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // 部分请求使用不同的读写超时
                if (requestCode == 4149) {
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(10000);
                } else if (requestCode == 4160
                        || requestCode == 4114) {
                    connection.setReadTimeout(3000);
                    connection.setConnectTimeout(3000);
                } else {
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(5000);
                }
                connection.setUseCaches(false);
                connection.connect();

                out = new PrintWriter(connection.getOutputStream());

                out.print(requestBody);
                out.flush();

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                // readLine strips line breaks, so a multi-line reply is joined with no separators.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                return response.toString();
            } catch (MalformedURLException e) {
                LogUtils.e(CommonUtils.stackTraceToString(e));
            } catch (IOException e) {
                LogUtils.e(CommonUtils.stackTraceToString(e));
            } catch (Exception e) {
                LogUtils.e(CommonUtils.stackTraceToString(e));
            } finally {
                // Also runs after the return in the try block, so the streams and the connection
                // are released in every case.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    LogUtils.e(CommonUtils.stackTraceToString(e));
                }
            }
            return null;
        }

        protected void handleResponse(String result) {
            BaseProvider baseProvider = provider.get();
            if (baseProvider == null) {
                return;
            }

            // A null result from a failed request reaches this call too; a null bean is reported
            // as 917505.
            ResponseMsgBean bean = MsgHandler.parseResponse(result);
            if (bean == null) {
                baseProvider.dispatchEvent(requestCode, 917505, null);
                return;
            }
            // A reply that fails the device id check is treated the same as an unreadable one.
            if (!MsgHandler.checkDeviceId(bean)) {
                baseProvider.dispatchEvent(requestCode, 917505, null);
                return;
            }
            // The codes map onto the numbers that ApiException turns into messages. E101 and E102
            // also set the session's update flag, E300 and any unknown code become 921603, and
            // only 0 yields a payload.
            switch (bean.code) {
                case "E101":
                    SessionStore.getInstance().setHasUpdate(true);
                    baseProvider.dispatchEvent(requestCode, 921601, bean.msg);
                    break;
                case "E102":
                    SessionStore.getInstance().setHasUpdate(true);
                    baseProvider.dispatchEvent(requestCode, 921602, bean.msg);
                    break;
                case "E300":
                    baseProvider.dispatchEvent(requestCode, 921603, bean.msg);
                    break;
                case "0":
                    String decrypted = MsgHandler.decryptResponse(bean);
                    LogUtils.v("response: " + decrypted);
                    // A null or empty decrypted payload is reported as 921605 with an empty
                    // message instead of being passed to onResult.
                    if (decrypted == null || decrypted.length() == 0) {
                        baseProvider.dispatchEvent(requestCode, 921605, "");
                        break;
                    }
                    // Success bypasses dispatchEvent; the subclass decides in onResult what
                    // reaches the listener.
                    baseProvider.onResult(requestCode, decrypted);
                    break;
                default:
                    baseProvider.dispatchEvent(requestCode, 921603, bean.msg);
                    break;
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return executeRequest(voids);
       }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the subclass hooks and listener calls made from here do
            // too.
            handleResponse(result);
        }
    }
}
