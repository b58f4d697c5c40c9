/*
 * Declares the complaint presenter, adding nothing to UiCallback, and a view that receives a
 * complaint status string.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class ComplaintContract {
    public interface ComplaintPresenter extends UiCallback {

    }

    public interface ComplaintView extends MessageListener {
        void showComplaintStatus(String state);
    }
}
