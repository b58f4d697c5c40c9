/*
 * Declares the result presenter and a view that receives an integer code with an untyped result
 * object.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class ResultContract {
    public interface ResultPresenter extends UiCallback {

    }

    public interface ResultView extends MessageListener {
        void showResult(int code, Object result);
    }
}
