/*
 * Declares the favorites presenter and a view that gets a page of favorites as JSON with its last
 * id.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class ValuePairContract {
    public interface ValuePairPresenter extends UiCallback {

    }

    public interface ValuePairView extends MessageListener {
        void showFavorites(String json, String lastId);
    }
}
