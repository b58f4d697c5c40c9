/*
 * Holds one optional callback for a task and forwards success and failure codes to it, dropping
 * them while none is set.
 */
package com.teltavik.rtd.lngh.update;

public class UpdateTaskBase {
    // 更新任务完成标记
    protected boolean done = false;
    // 结果回调接口
    protected UpdateCallback listener;

    /**
     * 设置更新任务回调函数
     */
    public void setListener(UpdateCallback l) {
        this.listener = l;
    }

    protected void notifySuccess(int code, Object data) {
        if (null != listener) {
            listener.onTaskSuccess(code, data);
        }
    }

    protected void notifyFailure(int code, Object data) {
        if (null != listener) {
            listener.onTaskFailure(code, data);
        }
    }

    /**
     * 忽略回调函数
     */
    public void clearListener() {
        // After this, results from a task still running are dropped silently.
        listener = null;
    }
}
