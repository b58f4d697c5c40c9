/*
 * Declares the message presenter and a view that gets a page of messages as JSON with its start
 * id.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class MessageContract {
    public interface MessagePresenter extends UiCallback {

    }

    public interface MessageView extends MessageListener {
        void showMessages(String json, String startId);
    }
}
