/*
 * Declares the share URL presenter, adding nothing to UiCallback, and a view told when a circle
 * has an update.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class ShareUrlContract {
    public interface ShareUrlPresenter extends UiCallback {

    }

    public interface ShareUrlView extends MessageListener {
        void onCircleHasUpdate();
    }
}
