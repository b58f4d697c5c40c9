/*
 * Declares the order presenter, adding nothing to UiCallback, and a view with four callbacks, one
 * for each registration outcome: registered, SMS sent, code verified and submitted.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class OrderContract {
    public interface OrderPresenter extends UiCallback {

    }

    public interface OrderView extends MessageListener {
        void onRegistered();
        void onRegisterSmsSent();
        void onRegisterCodeVerified();
        void onRegisterSubmitted();

    }
}
