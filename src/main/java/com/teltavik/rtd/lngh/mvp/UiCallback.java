package com.teltavik.rtd.lngh.mvp;

/**
 * UI 回调接口
 */

public interface UiCallback extends ResultListener {
}
