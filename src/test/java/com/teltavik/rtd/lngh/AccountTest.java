/*
 * These Robolectric tests cover registration, password reset, password change and member
 * confirmation. Each test builds activities, types into fields and taps views by id. It waits with
 * Server.waitFor for the app's replies to reach the screen, then checks the UI and the records the
 * shared Server object holds (users, tokens, SMS codes). The static helpers hold the steps the
 * tests repeat: starting the next screen, logging in, and reading and closing dialogs.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.teltavik.rtd.lngh.activity.ChangePwActivity;
import com.teltavik.rtd.lngh.activity.ForgotPwActivity;
import com.teltavik.rtd.lngh.activity.LoginActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.RegisterActivity;
import com.teltavik.rtd.lngh.activity.SendCircleActivity;
import com.teltavik.rtd.lngh.activity.UserInfoConfirmActivity;
import com.teltavik.rtd.lngh.activity.VerifyActivity;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.StringMd5Util;
import com.teltavik.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Registration, password reset and change, account confirmation. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() {
        // Called once before the class's tests, so the shared server instance exists before any
        // activity sends a request.
        Server.get();
    }

    @Before
    public void signedOut() {
        // Each test starts signed out, so an account left by one test does not change how the next
        // one's screens behave.
        SessionStore.getInstance().clearAccount();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitToast(String text) {
        // Polls rather than asserting at once, because this toast follows a server reply, not the
        // click itself.
        Server.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Builds the screen the activity started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Robolectric's getNextStartedActivity takes the intent off the started queue, so a second
        // call returns the one after it. Building the screen from that intent keeps the extras the
        // app passed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void logIn(String phone, String password) {
        // Clears any account first so LoginActivity starts from the signed-out state. The login
        // screen finishing itself is taken as the sign that the log-in went through.
        SessionStore.getInstance().clearAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phoneNumberEditText, phone);
        type(login, R.id.passwordEditText, password);
        click(login, R.id.loginButton);
        Server.waitFor(login::isFinishing);
    }

    /** The shown AlertDialog's message, once there is one. */
    static String dialogMessage() {
        // The dialog appears only after the server answers, so this waits until an AlertDialog is
        // both the latest dialog and showing. Only then does it read the standard message view.
        Server.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, such as dismissing and finishing, so callers can
        // check isFinishing right after.
        ShadowLooper.idleMainLooper();
    }

    /** Goes through the phone and code pages and taps register on the password page. */
    private static void register(RegisterActivity register, String phone, String password) {
        ViewPager pager = register.findViewById(R.id.my_view_pager);
        type(register, R.id.phoneNumberEditText, phone);
        click(register, R.id.sendVerifyCodeButton);
        // The pager moves from page 0 (phone) to 1 (code) to 2 (password), and each move waits on
        // a server reply, hence the waits between steps.
        Server.waitFor(() -> pager.getCurrentItem() == 1);
        // The code typed is the last SMS the server recorded for this phone.
        type(register, R.id.verifyCodeEditText, Server.get().lastSms(phone));
        click(register, R.id.btn_register_next);
        Server.waitFor(() -> pager.getCurrentItem() == 2);
        type(register, R.id.passwordEditText, password);
        click(register, R.id.registerButton);
    }

    @Test
    public void registersFromLogInKeepingItsShareContextThenGoesToVerification() {
        // MainTabActivity is built first because the share expected at the end is started from it,
        // not from the login or register screens.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Log-in as the web page opens it to share a page to the circle.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("flag", 10001).putExtra("title", "文章").putExtra("share_url", "http://page/1")).setup().get();
        click(login, R.id.registerButton);
        RegisterActivity register = next(login, RegisterActivity.class);
        register(register, "13900000001", "abc12345");
        Server.waitFor(register::isFinishing);

        // After registering, the register screen itself starts VerifyActivity.
        assertEquals(VerifyActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        StubServer.User user = Server.get().users.get("13900000001");
        // The server keeps the MD5 hex of the password, not the password.
        assertEquals(StringMd5Util.md5Hex("abc12345"), user.pwMd5);
        // The token the app now holds maps to the new phone on the server, so the app is signed in
        // as the new user.
        assertEquals("13900000001", Server.get().tokens.get(AppSession.token));
        // The share extras given to the login screen (flag 10001, title, share_url) come back out
        // in the intent that main starts.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(SendCircleActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://page/1", share.getStringExtra("share_url"));
    }

    @Test
    public void registrationRefusesEmptyOrTakenPhoneWrongCodeAndWeakPassword() {
        Server.get().addUser("13900000002", "abc12345");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ViewPager pager = register.findViewById(R.id.my_view_pager);
        click(register, R.id.sendVerifyCodeButton);
        // An empty phone is refused on the screen before any request, so the toast is checked
        // without waiting.
        assertEquals(register.getString(R.string.pleaseInputYourPhoneNumber), ShadowToast.getTextOfLatestToast());
        type(register, R.id.phoneNumberEditText, "13900000002");
        click(register, R.id.sendVerifyCodeButton);
        waitToast("该手机号已注册");

        type(register, R.id.phoneNumberEditText, "13900000003");
        click(register, R.id.sendVerifyCodeButton);
        Server.waitFor(() -> pager.getCurrentItem() == 1);
        String code = Server.get().lastSms("13900000003");
        // Picks a wrong code that cannot equal the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(register, R.id.verifyCodeEditText, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_register_next);
        waitToast("验证码错误");
        // A wrong code keeps the pager on the code page.
        assertEquals(1, pager.getCurrentItem());

        type(register, R.id.verifyCodeEditText, code);
        click(register, R.id.btn_register_next);
        Server.waitFor(() -> pager.getCurrentItem() == 2);
        // Eight letters with no digit is refused on the screen: the toast is there at once and no
        // account is created.
        type(register, R.id.passwordEditText, "abcdefgh");
        click(register, R.id.registerButton);
        assertEquals(register.getString(R.string.passwordLengthMustAbove), ShadowToast.getTextOfLatestToast());
        assertNull(Server.get().users.get("13900000003"));
    }

    @Test
    public void memberOnTheUnionsRollConfirmsDetailsAfterRegistering() throws InterruptedException {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(register, "13900000004", "abc12345");
        // The union already holds this member's details: the server has them once the account
        // exists, before the app (whose looper is paused) asks for the user info.
        while (!Server.get().users.containsKey("13900000004")) {
            Thread.sleep(10);
        }
        StubServer.User user = Server.get().users.get("13900000004");
        // Filled in on the server record while the app is still waiting. verifyState "1" is the
        // case that sends the new member to UserInfoConfirmActivity.
        user.userName = "王五";
        user.orgName = "滨海港务公司";
        user.verifyState = "1";
        Server.waitFor(register::isFinishing);

        UserInfoConfirmActivity confirm = next(register, UserInfoConfirmActivity.class);
        assertEquals("王五", text(confirm, R.id.userNameTextView));
        assertEquals("13900000004", text(confirm, R.id.phoneNumberTextView));
        assertEquals("滨海港务公司", text(confirm, R.id.orgNameTextView));
        click(confirm, R.id.confirmButton);
        Server.waitFor(confirm::isFinishing);
        // Confirming sets the server's verifyState to "0".
        assertEquals("0", user.verifyState);
        // The confirm screen's result carries shouldFinish=true for the screen that started it.
        assertTrue(shadowOf(confirm).getResultIntent().getBooleanExtra("shouldFinish", false));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeThenLogsIn() {
        Server.get().addUser("13900000011", "old12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgotPasswordButton);
        ForgotPwActivity forgot = next(login, ForgotPwActivity.class);
        type(forgot, R.id.phoneNumberEditText, "13900000019");
        click(forgot, R.id.sendVerifyCodeButton);
        waitToast("该手机号未注册");
        // After the unregistered-phone refusal, the send button is still enabled, so the user can
        // correct the number and send again.
        assertTrue(forgot.findViewById(R.id.sendVerifyCodeButton).isEnabled());

        type(forgot, R.id.phoneNumberEditText, "13900000011");
        click(forgot, R.id.sendVerifyCodeButton);
        // This screen keeps phone, code and password together, so the wait is for the SMS itself
        // rather than a page change.
        Server.waitFor(() -> Server.get().lastSms("13900000011") != null);
        type(forgot, R.id.verifyCodeEditText, Server.get().lastSms("13900000011"));
        // Letters and a symbol: the password rule takes it.
        type(forgot, R.id.passwordEditText, "newpass!");
        click(forgot, R.id.resetNewPwButton);
        assertEquals(forgot.getString(R.string.changePwSuccessPleaseReLogin), dialogMessage());
        pressOk();
        assertTrue(forgot.isFinishing());

        // Logging in with the new password shows the reset reached the server.
        logIn("13900000011", "newpass!");
        assertEquals("13900000011", Server.get().tokens.get(AppSession.token));
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndEndsTheSession() {
        Server.get().addUser("13900000021", "abc12345");
        logIn("13900000021", "abc12345");
        // Kept so the dead session can be replayed after the change.
        String oldToken = AppSession.token;
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(main, R.id.mine_change_pw);
        // The same request intent is reused to feed the result back to main and to open the change
        // screen a second time.
        Intent request = shadowOf(main).getNextStartedActivity();
        ChangePwActivity change = Robolectric.buildActivity(ChangePwActivity.class, request).setup().get();
        type(change, R.id.oriPwEditText, "wrong999");
        type(change, R.id.newPwEditText, "newpass!");
        click(change, R.id.changePwButton);
        // A wrong original password gets the server's message as a toast.
        waitToast("原密码错误");

        type(change, R.id.oriPwEditText, "abc12345");
        click(change, R.id.changePwButton);
        assertEquals(change.getString(R.string.changePwSuccessPleaseReLogin), dialogMessage());
        pressOk();
        assertTrue(change.isFinishing());
        // After a successful change the app is signed out locally before the dialog closes.
        assertFalse(SessionStore.getInstance().isLoggedIn());
        // Passing the change screen's result to main makes main open LoginActivity.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The old session is dead: the server's message shows in the closing dialog.
        AppSession.token = oldToken;
        SessionStore.getInstance().checkSession();
        ChangePwActivity again = Robolectric.buildActivity(ChangePwActivity.class, request).setup().get();
        type(again, R.id.oriPwEditText, "newpass!");
        type(again, R.id.newPwEditText, "newpass2");
        click(again, R.id.changePwButton);
        // This text comes from the server's reply, not from a string resource.
        assertEquals("密码已修改，请重新登录", dialogMessage());
    }
}
