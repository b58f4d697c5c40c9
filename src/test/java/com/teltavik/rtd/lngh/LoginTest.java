/*
 * These tests cover logging in from the Mine tab against the shared server: a right password, a
 * wrong one and an empty field. Each test starts signed out, opens the login screen the way the
 * tab does, and taps log in. It then checks the toast, whether the screen finished, and the
 * session SessionStore reports, checking the token on the server when log-in succeeds.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.teltavik.rtd.lngh.activity.LoginActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        Server.get();
    }

    @Before
    public void signedOut() {
        SessionStore.getInstance().clearAccount();
    }

    private static LoginActivity typeAndLogin(String phone, String password) {
        // The login screen is built from the intent main starts, so it gets what the Mine tab's
        // login entry passes. The helper does not wait, leaving each test to wait for its own
        // outcome.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.mine_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText(phone);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void rightPasswordSavesSessionAndUserInfo() {
        // Name and state are set on the server so the test can check the user info the app saves
        // after log-in.
        StubServer.User user = Server.get().addUser("13800000001", "abc12345");
        user.userName = "张三";
        user.verifyState = "0";
        LoginActivity login = typeAndLogin("13800000001", "abc12345");
        // The screen finishing itself is the sign of a successful log-in.
        Server.waitFor(login::isFinishing);
        assertTrue(SessionStore.getInstance().isLoggedIn());
        // The app's token maps to this phone on the server.
        assertEquals("13800000001", Server.get().tokens.get(AppSession.token));
        assertEquals("张三", SessionStore.getInstance().getUserName());
        assertEquals("13800000001", SessionStore.getInstance().getPhoneNum());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Server.get().addUser("13800000002", "abc12345");
        LoginActivity login = typeAndLogin("13800000002", "wrong999");
        // The message arrives with the server's reply, so the test waits for a toast before
        // reading it.
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SessionStore.getInstance().isLoggedIn());
    }

    @Test
    public void emptyFieldIsRefusedOnScreen() {
        // An empty password is refused on the screen before any request, so the toast is read at
        // once.
        LoginActivity login = typeAndLogin("13800000003", "");
        assertEquals(login.getString(R.string.pleaseInputYourPassword), ShadowToast.getTextOfLatestToast());
    }
}
