/*
 * Declares the login presenter, adding nothing to UiCallback, and a view with one success
 * callback.
 */
package com.teltavik.rtd.lngh.contract;

import com.teltavik.rtd.lngh.mvp.MessageListener;
import com.teltavik.rtd.lngh.mvp.UiCallback;

public class LoginContract {
    public interface LoginPresenter extends UiCallback {

    }

    public interface LoginView extends MessageListener {
        void onLoginSuccess();
    }
}
