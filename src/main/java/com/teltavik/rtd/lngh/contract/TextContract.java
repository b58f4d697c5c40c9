/*
 * Declares the text presenter, adding nothing to UiCallback, and a view that is handed one text
 * string to show.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class TextContract {
    public interface TextPresenter extends UiCallback {

    }

    public interface TextView2 extends MessageListener {
        void showText(String text);
    }
}
