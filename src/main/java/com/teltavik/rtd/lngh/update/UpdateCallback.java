package com.teltavik.rtd.lngh.update;

public interface UpdateCallback {
    void onSuccess2(int code, Object data);

    void onFailure2(int code, Object data);
}
