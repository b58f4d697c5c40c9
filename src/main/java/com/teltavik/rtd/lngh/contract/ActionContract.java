/*
 * Pairs an empty presenter interface built on UiCallback with a view that is told when user info
 * has loaded.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class ActionContract {
    public interface ActionPresenter extends UiCallback {

    }

    public interface ActionView extends MessageListener {
        void onUserInfoLoaded();
    }
}
