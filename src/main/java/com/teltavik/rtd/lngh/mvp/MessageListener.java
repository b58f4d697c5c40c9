/*
 * Callback that shows a message text along with an integer type.
 */
package com.teltavik.rtd.lngh.mvp;

public interface MessageListener {
    void showMessage(String msg, int type);
}
