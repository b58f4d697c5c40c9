/*
 * Checks how the request layer turns server replies and transport failures into message codes and
 * texts. UserInfoProvider results go to a ProviderCallback that stores the code and data in got,
 * the login presenter's message is caught through a small view, and RxApi's envelope parsing is
 * called directly.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertEquals;

import com.teltavik.rtd.lngh.contract.LoginContract;
import com.teltavik.rtd.lngh.mvp.RxApi;
import com.teltavik.rtd.lngh.presenter.LoginPresenterImpl;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.ProviderCallback;
import com.teltavik.rtd.lngh.provider.UserInfoProvider;
import com.teltavik.rtd.lngh.storage.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Slot 0 holds the message type and slot 1 the data. Tests poll slot 0 until it is set, and
     * JUnit builds a new instance per test, so it starts null each time.
     */
    private final Object[] got = new Object[2];

    @BeforeClass
    public static void server() {
        Server.get();
    }

    /**
     * Success and error are recorded alike, so the assertions check the code and data, not which
     * callback ran.
     */
    private final ProviderCallback recorder = new ProviderCallback() {
        @Override
        public void onSuccess(int msgType, Object oData) {
            got[0] = msgType;
            got[1] = oData;
        }

        @Override
        public void onError(int msgType, Object oData) {
            got[0] = msgType;
            got[1] = oData;
        }
    };

    @Test
    public void deadTokenIs921601WithServerMessage() {
        AppSession.token = "AAAAAAAAAAAAAAAAAAAAAA==";
        UserInfoProvider.getInstance().setListener(recorder);
        UserInfoProvider.getInstance().queryUserInfo();
        Server.waitFor(() -> got[0] != null);
        assertEquals(921601, got[0]);
        assertEquals("登录已失效，请重新登录", got[1]);
    }

    @Test
    public void unreachableServerEndsAsNetworkFailure() {
        // Nothing listens on port 1 of the local host, so the request fails in transport;
        // apiServerUrl stays changed for the rest of this test.
        AppConfig.apiServerUrl = "http://127.0.0.1:1";
        AppSession.token = "AAAAAAAAAAAAAAAAAAAAAA==";
        UserInfoProvider.getInstance().setListener(recorder);
        UserInfoProvider.getInstance().queryUserInfo();
        Server.waitFor(() -> got[0] != null);
        // query_user_info turns 917505 into its own "no user info" result
        assertEquals(463122, got[0]);

        String[] message = new String[1];
        LoginPresenterImpl presenter = new LoginPresenterImpl();
        presenter.attachView(new LoginContract.LoginView() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void showMessage(String msg, int type) {
                message[0] = msg;
            }
        });
        // The login presenter shows the same transport failure as a generic server-error message.
        presenter.login("13800000009", "abc12345");
        Server.waitFor(() -> message[0] != null);
        assertEquals("服务器错误", message[0]);
    }

    @Test
    public void badEnvelopeIs917505() {
        Throwable error = null;
        try {
            // An anonymous subclass reaches parseMsgString. A body that is not a valid envelope
            // ends the stream in error, and blockingFirst rethrows it as the RuntimeException
            // caught below.
            new RxApi() {
            }.parseMsgString(Observable.just(ResponseBody.create(null,
                    "bm90IGFuIGVudmVsb3BlIGF0IGFsbCwgbm90IGF0IGFsbA=="))).blockingFirst();
        } catch (RuntimeException e) {
            error = e;
        }
        assertEquals("网络异常", error.getMessage());
    }
}
