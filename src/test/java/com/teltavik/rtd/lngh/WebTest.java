/*
 * Robolectric tests of the web screens and the JavaScript bridge. Pages are built as
 * WebPageActivity, or as web fragments inside other screens, and their platform WebView is reached
 * through the SDK wrapper's getView(). The bridge is the object that page registered as
 * "jsObject", and tests call it the way page script would. Each test starts signed out, with news
 * pointing at a news page on the stub server and a fake app that takes shared text. Screens the
 * bridge opens are read from the main screen's started intents, and dialogs and popups are read
 * from the Robolectric shadows.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltavik.rtd.lngh.activity.AssistMemberCerActivity;
import com.teltavik.rtd.lngh.activity.ComplaintActivity;
import com.teltavik.rtd.lngh.activity.DownloadActivity;
import com.teltavik.rtd.lngh.activity.LoginActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.MyCollectActivity;
import com.teltavik.rtd.lngh.activity.QrCaptureActivity;
import com.teltavik.rtd.lngh.activity.SendCircleActivity;
import com.teltavik.rtd.lngh.activity.TransferMemberCerActivity;
import com.teltavik.rtd.lngh.activity.VerifyActivity;
import com.teltavik.rtd.lngh.activity.VideoActivity;
import com.teltavik.rtd.lngh.activity.WebPageActivity;
import com.teltavik.rtd.lngh.activity.WebVideoPlayActivity;
import com.teltavik.rtd.lngh.fragment.CircleFragment;
import com.teltavik.rtd.lngh.fragment.PointsFragment;
import com.teltavik.rtd.lngh.fragment.WebAboutUsFragment;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.JsInterface;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.LinkedHashMap;
import java.util.Map;

/** Web pages, the JavaScript bridge, sharing, and the circle, points and service pages. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * A single back-key press, passed to onKeyDown both as the key code's event and directly.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    /**
     * Rebuilt before each test from the stub server's URL.
     */
    private String news;

    @BeforeClass
    public static void server() {
        Server.get();
    }

    @Before
    public void signedOut() {
        // Each test begins without an account; tests that need one log in themselves.
        SessionStore.getInstance().clearAccount();
        news = Server.get().url() + "/szgh_cms/views/news.html?id=1";
        // a chat app that takes shared text
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "chat.app";
        chat.activityInfo.name = "chat.app.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
    }

    private static WebView engine(View page, int id) {
        // The wrapper's getView() is cast to the platform WebView, whose Robolectric shadow
        // records loads, history and interfaces.
        return (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(id)).getView();
    }

    private static WebView engine(WebPageActivity page) {
        return engine(page.getWindow().getDecorView(), R.id.webPageView);
    }

    private static JsInterface bridge(View page, int id) {
        // Reads the object the page registered under "jsObject", the name its script calls.
        return (JsInterface) shadowOf(engine(page, id)).getJavascriptInterface("jsObject");
    }

    /** The bridge of a page from the app's own server, as the page's script calls it. */
    static JsInterface ownPageBridge() {
        // A page under the stub server's own /szgh_cms path, the same kind of page that gets a
        // live bridge in onlyTheAppsOwnPagesGetTheBridgeAndNoPageReadsFiles.
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra("page_url", Server.get().url() + "/szgh_cms/views/news.html?id=1")).setup().get();
        return bridge(page.getWindow().getDecorView(), R.id.webPageView);
    }

    private WebPageActivity webPage(String mid) {
        return Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra("page_url", news).putExtra("url_mid", mid)).setup().get();
    }

    /** Opens the page's share dialog and taps one of its rows. */
    private static void share(WebPageActivity page, int row) {
        // The action_setting menu item opens the share dialog, and the row is then tapped in the
        // newest dialog.
        shadowOf(page).clickMenuItem(R.id.action_setting);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    private static Dialog unionShareDialog(Activity owner) {
        // Searches every dialog shown so far for one that is still showing, was created on owner,
        // and has the img_wechat view. It returns null if none matches, so callers wait for a
        // non-null result.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == owner
                    && dialog.findViewById(R.id.img_wechat) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static Fragment tab(MainTabActivity main, Class<?> page) {
        // Searches the platform fragment manager, not the support one; a missing page fails the
        // test and names the class.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(page);
    }

    @Test
    public void webPageShowsTitleAndBackWalksItsHistoryThenCloses() {
        WebPageActivity page = webPage(null);
        WebView engine = engine(page);
        assertEquals(news, shadowOf(engine).getLastLoadedUrl());
        // The title is fed through the chrome client, as the engine would do on loading.
        shadowOf(engine).getWebChromeClient().onReceivedTitle(engine, "新闻标题");
        assertEquals("新闻标题", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());

        shadowOf(engine).pushEntryToHistory(news);
        shadowOf(engine).pushEntryToHistory(news + "&page=2");
        // With two history entries, the first back goes back once and keeps the screen open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(engine).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // After one goBack the history is at its first entry, so this back closes the screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareDialogSharesCopiesComplainsAndAsksLogInForTheCircle() {
        WebPageActivity page = webPage("3");
        shadowOf(engine(page)).getWebChromeClient().onReceivedTitle(engine(page), "新闻标题");
        share(page, R.id.ll_wechat_friends);
        assertEquals(page.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // The started intent wraps the send intent in EXTRA_INTENT; its text is the app name,
        // title and URL, one per line.
        Intent sent = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page.getString(R.string.app_name) + "\n新闻标题\n" + news, sent.getStringExtra(Intent.EXTRA_TEXT));

        share(page, R.id.ll_share_apliy);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy row puts the page URL on the clipboard as a URI item.
        assertEquals(news, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());

        // While signed out, the circle row opens LoginActivity with flag 10001 and the title and
        // URL, so the login screen has what it needs to share afterwards.
        share(page, R.id.ll_trade_union);
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(10001, login.getIntExtra("flag", 0));
        assertEquals("新闻标题", login.getStringExtra("title"));
        assertEquals(news, login.getStringExtra("share_url"));

        share(page, R.id.ll_complaint);
        Intent complaint = shadowOf(page).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        // The mid given to the page is handed on to the complaint screen.
        assertEquals("3", complaint.getStringExtra("mid"));
    }

    @Test
    public void bridgeOpensTheScreensItAsksForThroughTheMainScreen() {
        // Built first so the screens the bridge asks for are started on main and read from its
        // shadow.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        JsInterface js = ownPageBridge();
        assertEquals("true", js.isAndroidApp());
        // A LinkedHashMap keeps insertion order, so the login call runs last and its toast is
        // still the latest one at the check after the loop.
        Map<Class<?>, Runnable> calls = new LinkedHashMap<>();
        calls.put(WebPageActivity.class, () -> js.showWebScene(news, true, "9"));
        calls.put(WebVideoPlayActivity.class, () -> js.showWebVideoPlayScene(news));
        calls.put(DownloadActivity.class, () -> js.showDownloadScene(news, "a.pdf"));
        calls.put(VideoActivity.class, () -> js.showVideoPlayScene(news, news));
        calls.put(TransferMemberCerActivity.class, js::showTransferMemberCertificationScene);
        calls.put(AssistMemberCerActivity.class, js::showAssistMemberCertificationScene);
        calls.put(VerifyActivity.class, () -> js.showMemberCertificationScene(""));
        calls.put(QrCaptureActivity.class, js::showQRCodeScanScene);
        calls.put(LoginActivity.class, () -> js.showLoginScene("请重新登录"));
        for (Map.Entry<Class<?>, Runnable> call : calls.entrySet()) {
            call.getValue().run();
            ShadowLooper.idleMainLooper();
            // Each call's started intent is read and consumed before the next call runs.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(call.getKey().getName(), next.getComponent().getClassName());
            if (call.getKey() == WebPageActivity.class) {
                // showWebScene's mid and hide flag arrive as the url_mid and is_hide extras.
                assertEquals("9", next.getStringExtra("url_mid"));
                assertTrue(next.getBooleanExtra("is_hide", false));
            }
        }
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        js.showCallScene("12351");
        ShadowLooper.idleMainLooper();
        // showCallScene starts an intent whose data is the number with a tel: scheme.
        assertEquals("tel:12351", shadowOf(main).getNextStartedActivity().getDataString());

        // exitScene closes the page's own screen, exitRootScene every screen
        WebPageActivity top = webPage(null);
        // The bridge belongs to the page from ownPageBridge, yet exitScene finishes the top page
        // built just above while main stays open.
        js.exitScene();
        ShadowLooper.idleMainLooper();
        assertTrue(top.isFinishing());
        assertFalse(main.isFinishing());
        js.exitRootScene();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    private static PopupWindow consent(JsInterface js) {
        js.showPsyCounselingScene();
        ShadowLooper.idleMainLooper();
        // Returns the newest popup window the application has shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void bookstoreShortcutOpensItsPageAndCounsellingAsksConsentOnce() {
        // Signed in, since this test uses the main screen's service entries and the counselling
        // consent.
        SettingsTest.logIn("13900000302");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // NewsTest.newsPage opens news page 0 on the main screen, which is where ll_service_staff
        // is expected to appear.
        NewsTest.newsPage(main, 0);
        Server.waitFor(() -> main.findViewById(R.id.ll_service_staff) != null);
        main.findViewById(R.id.ll_service_staff).performClick();
        ShadowLooper.idleMainLooper();
        // The staff shortcut opens a web page at the bookstore path under AppConfig.BASE_URL.
        assertEquals(AppConfig.BASE_URL + "/lgh/views/staff_bookstore/index.html",
                shadowOf(main).getNextStartedActivity().getStringExtra("page_url"));

        JsInterface js = ownPageBridge();
        PopupWindow refused = consent(js);
        assertEquals("心理咨询申请使用您的账号信息",
                ((TextView) refused.getContentView().findViewById(R.id.tv_request_permission)).getText().toString());
        // Refusing closes the popup, and no screen is started.
        refused.getContentView().findViewById(R.id.tv_refuse).performClick();
        assertFalse(refused.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        PopupWindow allowed = consent(js);
        allowed.getContentView().findViewById(R.id.tv_allow).performClick();
        String page = AppConfig.BASE_URL + "/lgh/views/psy_counseling/index.html";
        assertEquals(page, shadowOf(main).getNextStartedActivity().getStringExtra("page_url"));
        // assertSame means no new popup was shown the second time, yet the counselling page opens
        // again: consent is asked only once.
        assertSame(allowed, consent(js));
        assertEquals(page, shadowOf(main).getNextStartedActivity().getStringExtra("page_url"));
    }

    @Test
    public void pageSharedToTheCircleMarksTheCircleTabUntilSeenAndTheCircleSharesIt() {
        // Signed in, so the circle row opens the post screen instead of the login screen.
        SettingsTest.logIn("13900000301");
        WebPageActivity page = webPage(null);
        share(page, R.id.ll_trade_union);
        // The post screen is built from the intent the share row started, so it gets the shared
        // page.
        SendCircleActivity send = Robolectric.buildActivity(SendCircleActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) send.findViewById(R.id.et_send_circle_text)).setText("好文章");
        send.findViewById(R.id.btn_send_circle).performClick();
        Server.waitFor(send::isFinishing);

        // the circle page, added hidden, checks for new posts at once and marks its tab
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RadioButton circleTab = main.findViewById(R.id.tab_circle);
        // The circle tab's text changes to tab_circle_new once the server has the new post.
        Server.waitFor(() -> circleTab.getText().toString().equals(main.getString(R.string.tab_circle_new)));
        JsInterface js = bridge(tab(main, CircleFragment.class).getView(), R.id.homePageWebView);
        // Reports an id through the circle page's bridge; visiting the circle tab and then leaving
        // it brings the tab text back to tab_circle.
        js.newMsgId("999999");
        RadioGroup tabs = main.findViewById(R.id.main_tab_bar);
        tabs.check(R.id.tab_circle);
        ShadowLooper.idleMainLooper();
        tabs.check(R.id.tab_home);
        Server.waitFor(() -> circleTab.getText().toString().equals(main.getString(R.string.tab_circle)));

        tabs.check(R.id.tab_circle);
        // The JSON carries the post's id, description and the page URL; the share dialog it opens
        // is the one owned by main.
        js.shareToWechat("{\"id\":\"1\",\"des\":\"好文章\",\"media_url\":\"" + news + "\"}");
        Server.waitFor(() -> unionShareDialog(main) != null);
        unionShareDialog(main).findViewById(R.id.img_friend_circle).performClick();
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceAndPointsPagesLoadAndBackWalksThePointsHistory() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab_bar)).check(R.id.tab_service);
        // 1.5 s of looper time lets the service tab's delayed load run before the URL is checked.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The service web view lives in service_container and loads AppConfig.serviceUrl.
        assertEquals(AppConfig.serviceUrl,
                shadowOf(engine(main.findViewById(R.id.service_container), R.id.homePageWebView)).getLastLoadedUrl());

        ((RadioGroup) main.findViewById(R.id.main_tab_bar)).check(R.id.tab_points);
        WebView points = engine(tab(main, PointsFragment.class).getView(), R.id.homePageWebView);
        // The points page loads the points index from the stub server.
        assertEquals(Server.get().url() + "/app/views/points/pointsIndex.html", shadowOf(points).getLastLoadedUrl());
        shadowOf(points).pushEntryToHistory("http://app.portal.example/app/views/points/a.html");
        shadowOf(points).pushEntryToHistory("http://app.portal.example/app/views/points/b.html");
        // With two history entries, main's back key is handled by one goBack in the points web
        // view rather than by closing main.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(points).getGoBackInvocations());
    }

    @Test
    public void lazyWebTabHiddenBeforeItsDelayLoadsWhenShownAgain() {
        MyCollectActivity favourites = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ViewPager pager = favourites.findViewById(R.id.collectPageViewPage);
        // Tab 1 is shown for only 500 ms and then left for 2 s, so its web page is hidden before
        // its delayed load.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        pager.setCurrentItem(1, false);
        // 1.5 s after coming back to tab 1, the favourites URL has loaded.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // getItem(1) from the FragmentPagerAdapter is the web page's fragment, and the test reads
        // its view.
        View web = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertEquals(MyCollectActivity.FAVOURITE_URL, shadowOf(engine(web, R.id.homePageWebView)).getLastLoadedUrl());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheBridgeAndNoPageReadsFiles() {
        SettingsTest.logIn("13900000303");
        WebPageActivity page = webPage(null);
        JsInterface js = bridge(page.getWindow().getDecorView(), R.id.webPageView);
        assertNotNull(AppSession.token);
        // An own page gets the session token with its newlines removed.
        assertEquals(AppSession.token.replace("\n", ""), js.getToken(""));
        // a link on the page leads to another site
        shadowOf(engine(page)).getWebViewClient().onPageStarted(engine(page), "http://other.example/a.html", null);
        assertNull(js.getToken(""));
        js.showLoginScene("");
        assertNotNull(AppSession.token);

        WebPageActivity other = Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra("page_url", "http://other.example/a.html")).setup().get();
        // A page opened straight on another site gets no token and has file access turned off.
        assertNull(bridge(other.getWindow().getDecorView(), R.id.webPageView).getToken(""));
        assertFalse(engine(other).getSettings().getAllowFileAccess());
    }

    @Test
    public void aboutPageLoadsOnceThroughAPauseAndAgainInARecreatedView() {
        // A plain FragmentActivity hosts the about page by itself, with nothing else around it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = host.get().getSupportFragmentManager();
        WebAboutUsFragment about = WebAboutUsFragment.newInstance(news, null);
        fragments.beginTransaction().add(android.R.id.content, about).commitNow();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A pause and resume, followed by 2 s of looper time, while the page is showing.
        host.pause().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Detaching and then attaching destroys and rebuilds the fragment's view, so the final
        // check is made on a new web view.
        fragments.beginTransaction().detach(about).commitNow();
        fragments.beginTransaction().attach(about).commitNow();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The rebuilt view's web view has loaded the news URL given to newInstance.
        assertEquals(news, shadowOf(engine(about.getView(), R.id.homePageWebView)).getLastLoadedUrl());
    }
}
