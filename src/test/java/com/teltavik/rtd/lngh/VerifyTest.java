/*
 * Robolectric tests of member verification, colleague-assisted verification and member transfer,
 * run against the stub server. Screens are opened the way a web page opens them: bridge() sends a
 * local broadcast to a MainTabActivity that is built once per test, then builds whatever screen
 * that activity started. Stub users are added to Server.get() with the shared password PW, and
 * logIn switches the session between applicant and helper inside a single test. The computation
 * scheduler is replaced by a TestScheduler before each test and restored after it, so the
 * company-search polls only fire when a test advances the clock.
 */
package com.teltavik.rtd.lngh;

import static com.teltavik.rtd.lngh.AccountTest.click;
import static com.teltavik.rtd.lngh.AccountTest.logIn;
import static com.teltavik.rtd.lngh.AccountTest.next;
import static com.teltavik.rtd.lngh.AccountTest.text;
import static com.teltavik.rtd.lngh.AccountTest.type;
import static com.teltavik.rtd.lngh.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.teltavik.rtd.lngh.activity.AssistMemberCerSubActivity;
import com.teltavik.rtd.lngh.activity.LoginActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.TransferMemberCerActivity;
import com.teltavik.rtd.lngh.activity.VerifyActivity;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.teltavik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Member verification, assisted verification and member transfer. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
    /**
     * The password every stub user in this class is created and logged in with.
     */
    private static final String PW = "abc12345";
    /** Runs the company-search polls (3 s, then every 2 s) when the test says. */
    private final TestScheduler clock = new TestScheduler();
    /** The main screen, which hosts the bridge's receiver. */
    private MainTabActivity main;

    @BeforeClass
    public static void server() {
        // Touches the shared stub server once before any test in the class runs.
        Server.get();
    }

    @Before
    public void pollClock() {
        // Every computation-scheduler request now returns the test clock; this is set before each
        // test so that screens built during the test pick it up.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void realClock() {
        // A null handler restores the default schedulers, so tests in other classes get real time
        // back.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /**
     * Registers a helper who already belongs to a company. "0" is the same verifyState that
     * colleagueVouchesWithTheCode expects on the applicant after a successful vouch.
     */
    private static StubServer.User member(String phone, String name, String company) {
        StubServer.User user = Server.get().addUser(phone, PW);
        user.userName = name;
        user.orgName = company;
        user.verifyState = "0";
        return user;
    }

    /** The screen a web page opens through the bridge. */
    private Activity bridge(String action) {
        // JUnit makes a new instance for each test, so main is built at most once per test, and
        // every bridge call in that test reuses the same receiver host.
        if (main == null) {
            main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        }
        // The broadcast carries only the action; idling runs the receiver, which then starts the
        // screen.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        // The started intent is consumed here and handed to the builder, so the screen gets its
        // extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(StartPathTest.activityClass(intent), intent).setup().get();
    }

    private static void pickFirstOption() {
        // Waits until the newest dialog is a framework AlertDialog that is showing, then taps its
        // positive button.
        Server.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void submitForm(Activity verify, String company) {
        // The form can only be filled once submitView is visible.
        Server.waitFor(() -> verify.findViewById(R.id.submitView).getVisibility() == View.VISIBLE);
        type(verify, R.id.et_verify_name, "赵六");
        // An 18-character ID, unlike the 10-character one that
        // memberOfAKnownCompanyIsVerifiedOnSubmitting uses to get the ID hint toast.
        type(verify, R.id.et_verify_ids, "21010219900101123X");
        // Work type and company address are each chosen in a dialog rather than typed.
        click(verify, R.id.tv_verify_work);
        pickFirstOption();
        click(verify, R.id.tv_verify_company_address);
        pickFirstOption();
        type(verify, R.id.auto_complete_view, company);
        type(verify, R.id.et_verify_company_address_detail, "中街1号");
        click(verify, R.id.btn_submit_verify);
    }

    /** With the device's network off the submit tap sends nothing: the loading dialog goes and the error shows. */
    private static void offline(Activity screen, Runnable submit) {
        // The current network info is saved so it can be put back at the end; setting it to null
        // makes the app see no active network while submit runs.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        submit.run();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.netError), ShadowToast.getTextOfLatestToast());
        // With the network restored, the caller's next submit tap is actually sent.
        shadowOf(manager).setActiveNetworkInfo(online);
    }

    /** The sub screen drops a second tap within a second, and the test's clock hardly moves. */
    private static void allowTap() throws ReflectiveOperationException {
        // lastClickTime is a private static field, so it is set through reflection and with a null
        // target.
        java.lang.reflect.Field last = NetworkUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // -60000 places the last tap a minute before time zero, so a tap while the test clock is
        // still near zero does not count as a quick repeat.
        last.setLong(null, -60000);
    }

    /** The helper opens their list, the first request, types the code and taps pass or reject. */
    private AssistMemberCerSubActivity vouch(String helper, String code, int button) throws ReflectiveOperationException {
        // Switches the session to the helper; the applicant logs back in later if the test needs
        // to.
        logIn(helper, PW);
        Activity list = bridge("broadcast_show_assist_member_scene");
        RecyclerView rows = list.findViewById(R.id.recyclist);
        // The row at adapter position 1 is the one tapped; the wait lasts until that row is bound.
        Server.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // next() from AccountTest builds the sub screen from the intent the list started.
        AssistMemberCerSubActivity request = next(list, AssistMemberCerSubActivity.class);
        type(request, R.id.verifyCodeEditText, code);
        // Reset just before the tap, because a test that taps twice within a second would
        // otherwise have its second tap dropped.
        allowTap();
        click(request, button);
        return request;
    }

    @Test
    public void memberOfAKnownCompanyIsVerifiedOnSubmitting() {
        // A plain user with no company or verifyState set here.
        Server.get().addUser("13700000001", PW);
        logIn("13700000001", PW);
        Activity verify = bridge("broadcast_show_view");
        assertEquals(VerifyActivity.class, verify.getClass());
        Server.waitFor(() -> verify.findViewById(R.id.submitView).getVisibility() == View.VISIBLE);

        AutoCompleteTextView company = verify.findViewById(R.id.auto_complete_view);
        // Typing a partial name and then advancing the clock by 3 s fires the first company-search
        // poll.
        company.setText("机械");
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        Server.waitFor(() -> company.getAdapter() != null);
        // The first suggestion is the full company name that submitForm later uses.
        assertEquals("华辽机械厂", company.getAdapter().getItem(0));
        type(verify, R.id.et_verify_name, "赵六");
        // A 10-character ID is rejected locally, with the idNumberInputHint toast.
        type(verify, R.id.et_verify_ids, "2101021990");
        click(verify, R.id.btn_submit_verify);
        assertEquals(verify.getString(R.string.idNumberInputHint), ShadowToast.getTextOfLatestToast());

        // Fills in the whole form while offline and expects the network error; the click on the
        // next line resends it once the network is back.
        offline(verify, () -> submitForm(verify, "华辽机械厂"));
        click(verify, R.id.btn_submit_verify);
        Server.waitFor(() -> verify.getString(R.string.verify_success).equals(text(verify, R.id.tv_verifying_text)));
        assertEquals("您已成为华辽机械厂工会会员", text(verify, R.id.tv_protocol2));
        // The masked ID keeps the first three and last four characters: "21010219900101123X" gives
        // "210" + "*" + "123X".
        assertEquals("210*123X", text(verify, R.id.tv_verifying_ids));
        click(verify, R.id.btn_verifying);
        // Tapping btn_verifying closes the screen, after which the session store holds the new
        // company.
        Server.waitFor(verify::isFinishing);
        assertEquals("华辽机械厂", SessionStore.getInstance().getOrgName());
    }

    /** A new user submits for a company the server doesn't know and opens the vouching form for the given one. */
    private Activity assistForm(String phone, String company) {
        Server.get().addUser(phone, PW);
        logIn(phone, PW);
        Activity verify = bridge("broadcast_show_view");
        submitForm(verify, "新兴科技公司");
        // Name and ID passed, the company unknown: a colleague there must vouch.
        Server.waitFor(() -> verify.getString(R.string.verify_assist_text_btn).equals(text(verify, R.id.btn_verifying)));
        click(verify, R.id.btn_verifying);
        // The company typed into the vouching form is the one passed in, not the unknown one that
        // was submitted.
        type(verify, R.id.assist_auto_complete_view, company);
        return verify;
    }

    @Test
    public void colleagueVouchesWithTheCode() throws ReflectiveOperationException {
        // The helper exists at the target company before the applicant asks for help.
        member("13700000012", "李四", "华辽机械厂");
        Activity verify = assistForm("13700000011", "华辽机械厂");
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verifyAssistView).getVisibility());
        type(verify, R.id.et_verify_assist_name, "张三");
        type(verify, R.id.et_verify_assist_phone, "13700000012");
        // The right phone with the wrong name is refused with the "协助人信息不符" toast; the next lines
        // fix the name and submit again.
        click(verify, R.id.btn_verifyAssist);
        waitToast("协助人信息不符");
        type(verify, R.id.et_verify_assist_name, "李四");
        click(verify, R.id.btn_verifyAssist);
        Server.waitFor(() -> verify.findViewById(R.id.tv_protocol6).getVisibility() == View.VISIBLE);
        // tv_protocol6 shows up once the request is accepted and names the helper.
        assertTrue(text(verify, R.id.tv_protocol6).contains("李四"));

        // The code is the last SMS the stub holds for the applicant's phone; the helper enters it
        // and taps btn_verifying.
        AssistMemberCerSubActivity request = vouch("13700000012", Server.get().lastSms("13700000011"), R.id.btn_verifying);
        // The request screen shows the applicant's name from submitForm.
        assertEquals("赵六", text(request, R.id.tv_am_sub_name));
        Server.waitFor(request::isFinishing);
        StubServer.User applicant = Server.get().users.get("13700000011");
        assertEquals("0", applicant.verifyState);
        // After the vouch, the applicant's company is the vouched one.
        assertEquals("华辽机械厂", applicant.orgName);
    }

    @Test
    public void refusedApplicantSeesTheRefusalAndAppliesAgain() throws ReflectiveOperationException {
        member("13700000022", "李四", "滨海港务公司");
        Activity verify = assistForm("13700000021", "滨海港务公司");
        type(verify, R.id.et_verify_assist_name, "李四");
        type(verify, R.id.et_verify_assist_phone, "13700000022");
        click(verify, R.id.btn_verifyAssist);
        Server.waitFor(() -> verify.findViewById(R.id.tv_protocol6).getVisibility() == View.VISIBLE);

        String code = Server.get().lastSms("13700000021");
        // The wrong code is chosen so it always differs from the real one: "111111" if the real
        // one is "000000", otherwise "000000". The reject tap with it gets the "验证码错误" toast.
        AssistMemberCerSubActivity request = vouch("13700000022", code.equals("000000") ? "111111" : "000000", R.id.btn_verifying_not);
        waitToast("验证码错误");
        type(request, R.id.verifyCodeEditText, code);
        // A second tap on the same screen within a second, so the last-tap time is reset again.
        allowTap();
        click(request, R.id.btn_verifying_not);
        Server.waitFor(request::isFinishing);

        // The applicant logs back in; their verification screen shows verify_fail, and tapping
        // btn_verifying brings back the submit form.
        logIn("13700000021", PW);
        Activity again = bridge("broadcast_show_view");
        Server.waitFor(() -> again.getString(R.string.verify_fail).equals(text(again, R.id.tv_verifying_text)));
        click(again, R.id.btn_verifying);
        assertEquals(View.VISIBLE, again.findViewById(R.id.submitView).getVisibility());
    }

    @Test
    public void verifiedMemberTransfersToAnotherCompany() throws ReflectiveOperationException {
        // The helper is at the company the applicant will transfer to; the applicant is first
        // verified directly at a company the server knows.
        member("13700000032", "周七", "滨海港务公司");
        Server.get().addUser("13700000031", PW);
        logIn("13700000031", PW);
        Activity verify = bridge("broadcast_show_view");
        submitForm(verify, "华辽机械厂");
        Server.waitFor(() -> verify.getString(R.string.verify_success).equals(text(verify, R.id.tv_verifying_text)));

        Activity transfer = bridge("broadcast_show_transfer_member_scene");
        assertEquals(TransferMemberCerActivity.class, transfer.getClass());
        // An empty submit is caught locally, with the transCompanyInputHint toast.
        click(transfer, R.id.btn_verifyTrans);
        assertEquals(transfer.getString(R.string.transCompanyInputHint), ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView company = transfer.findViewById(R.id.assist_auto_complete_view);
        company.setText("滨海");
        // The 3 s advance fires the search poll, and the field is then set to the first
        // suggestion.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        Server.waitFor(() -> company.getAdapter() != null);
        company.setText(company.getAdapter().getItem(0).toString());
        type(transfer, R.id.et_verify_trans_name, "周七");
        type(transfer, R.id.et_verify_trans_phone, "13700000032");
        // The offline attempt is a single tap; the tap after it, with the network back, goes
        // through, closes the screen and shows "提交成功".
        offline(transfer, () -> click(transfer, R.id.btn_verifyTrans));
        click(transfer, R.id.btn_verifyTrans);
        Server.waitFor(transfer::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The helper confirms with the applicant's latest SMS code; once that screen finishes, the
        // applicant's company is the transfer target.
        Server.waitFor(vouch("13700000032", Server.get().lastSms("13700000031"), R.id.btn_verifying)::isFinishing);
        assertEquals("滨海港务公司", Server.get().users.get("13700000031").orgName);
    }

    @Test
    public void deadSessionOpensLogIn() {
        // The session token is set to an arbitrary value and checkSession runs before the
        // verification screen opens; that screen then finishes and starts LoginActivity.
        AppSession.token = "ended";
        SessionStore.getInstance().checkSession();
        Activity verify = bridge("broadcast_show_view");
        Server.waitFor(verify::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }
}
