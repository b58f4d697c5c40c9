/*
 * These tests cover reporting a web page, the personal message list and the favourites list, each
 * driven through the app's screens against the shared server. Data is seeded in three ways:
 * Server.addMessage, a direct form POST to the favourites endpoint, and, in one test, replacing a
 * registered API handler by reflection. Log-in, screen and layout helpers come from SettingsTest,
 * and the drag gesture from MapSearchTest.pull, where a positive dy refreshes and a negative one
 * loads more.
 */
package com.teltavik.rtd.lngh;

import static com.teltavik.rtd.lngh.MapSearchTest.pull;
import static com.teltavik.rtd.lngh.SettingsTest.layout;
import static com.teltavik.rtd.lngh.SettingsTest.logIn;
import static com.teltavik.rtd.lngh.SettingsTest.next;
import static com.teltavik.rtd.lngh.SettingsTest.openMine;
import static com.teltavik.rtd.lngh.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.teltavik.rtd.lngh.activity.ComplaintActivity;
import com.teltavik.rtd.lngh.activity.ComplaintDetailActivity;
import com.teltavik.rtd.lngh.activity.LoginActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.MyCollectActivity;
import com.teltavik.rtd.lngh.activity.MyMessageActivity;
import com.teltavik.rtd.lngh.activity.WebPageActivity;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ComplaintMessageCollectTest {

    @BeforeClass
    public static void server() {
        Server.get();
    }

    private static String submit(ComplaintDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.et_feedback_info)).setText(text);
        // The toast is reset before the tap so the wait below only ends on the toast this submit
        // produces; its text is returned.
        ShadowToast.reset();
        detail.findViewById(R.id.btn_feedback_submit).performClick();
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void complainAboutAPage() {
        logIn("13900000901");
        // A page on the server whose id=3 matches the url_mid extra.
        String page = Server.get().url() + "/szgh_cms/views/news.html?id=3";
        WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, new Intent()
                .putExtra("page_url", page).putExtra("url_mid", "3")).setup().get();
        // The complaint entry sits in the dialog that the overflow action opens.
        shadowOf(web).clickMenuItem(R.id.action_setting);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_complaint).performClick();
        ComplaintActivity reasons = next(web, ComplaintActivity.class);
        RecyclerView list = reasons.findViewById(R.id.recyclerView);
        layout(list);
        // One row per entry of ComplaintTextArray.
        assertEquals(reasons.getResources().getStringArray(R.array.ComplaintTextArray).length, list.getChildCount());
        // Tapping the third row passes index 2 to the detail screen, along with the page address
        // as share_url.
        list.getChildAt(2).performClick();
        ComplaintDetailActivity detail = next(reasons, ComplaintDetailActivity.class);
        assertEquals(2, detail.getIntent().getIntExtra("index", -1));
        assertEquals(page, detail.getIntent().getStringExtra("share_url"));

        assertEquals("投诉内容不得为空", submit(detail, ""));
        // Text that is blank but not empty gets "投诉失败" instead of the empty-text message, and the
        // screen stays open.
        assertEquals("投诉失败", submit(detail, "   "));
        assertFalse(detail.isFinishing());
        assertEquals("投诉成功", submit(detail, "虚假消息"));
        // The counter shows the four characters of the last text against a limit of 200.
        assertEquals("4/200", text(detail.getWindow().getDecorView(), R.id.tv_edit_count));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void myMessagesRefreshLoadMoreAndEmptyView() {
        String phone = "13900000902";
        logIn(phone);
        // Twelve messages: the first page holds 10, newest first, so "通知12" is the top row.
        // Loading more reaches 12, and a refresh drops back to the first 10.
        for (int i = 1; i <= 12; i++) {
            Server.get().addMessage(phone, "通知" + i, "内容" + i);
        }
        MyMessageActivity messages = openMine(R.id.mine_message, MyMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        Server.waitFor(() -> list.getAdapter().getItemCount() == 10);
        layout(list);
        assertEquals("通知12", text(list.getChildAt(0), R.id.tv_message_title));
        pull(messages, -300);
        Server.waitFor(() -> list.getAdapter().getItemCount() == 12);
        pull(messages, 300);
        Server.waitFor(() -> list.getAdapter().getItemCount() == 10);

        // A second user with no messages gets the empty view and its hint.
        logIn("13900000903");
        MyMessageActivity none = openMine(R.id.mine_message, MyMessageActivity.class);
        Server.waitFor(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", text(none.getWindow().getDecorView(), R.id.tv_no_data_hint));
    }

    @Test
    public void myMessagesReplyWithoutItsListEndsTheRefresh() throws Exception {
        String phone = "13900000907", path = "/lngh_app/message/query_personal_message";
        logIn(phone);
        Server.get().addMessage(phone, "通知", "内容");
        // The private apis map is read to get the original handler, so the replacement can hand
        // later calls back to it.
        java.lang.reflect.Field apis = StubServer.class.getDeclaredField("apis");
        apis.setAccessible(true);
        StubServer.Api list = ((Map<String, StubServer.Api>) apis.get(Server.get())).get(path);
        // the first answer to this user lacks the message list
        AtomicBoolean broken = new AtomicBoolean(true);
        // Only this user's first call gets a bare ok without a list. Because && short-circuits,
        // getAndSet runs only for this phone, so other users' calls cannot use up the one broken
        // answer.
        Server.get().api(path, call -> phone.equals(call.user.phone) && broken.getAndSet(false) ? StubServer.ok() : list.handle(call));
        ShadowToast.reset();
        MyMessageActivity messages = openMine(R.id.mine_message, MyMessageActivity.class);
        // The broken answer still ends in a toast. The refresh after it loads the single message,
        // showing the list can still refresh.
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        pull(messages, 300);
        RecyclerView rows = messages.findViewById(R.id.recyclerView);
        Server.waitFor(() -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void myMessagesNeedALiveSession() {
        SessionStore.getInstance().clearAccount();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // With no account, tapping the message entry opens LoginActivity instead.
        main.findViewById(R.id.mine_message).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn("13900000904");
        // Dropping the token on the server kills the session while the app still holds it, so the
        // expiry message comes from the server's answer.
        Server.get().tokens.remove(AppSession.token);
        ShadowToast.reset();
        openMine(R.id.mine_message, MyMessageActivity.class);
        Server.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void addFavourite(String id) throws Exception {
        // Adds a favourite directly over HTTP with the current token, outside the UI. Reading the
        // input stream makes the request complete before the next call.
        HttpURLConnection post = (HttpURLConnection) new URL(Server.get().url() + "/szgh_cms/service/news/add_fav.php").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(("token=" + URLEncoder.encode(AppSession.token, "UTF-8") + "&id=" + id).getBytes("UTF-8"));
        post.getInputStream().close();
    }

    @Test
    public void myFavouritesListPagesAndOpenRows() throws Exception {
        logIn("13900000905");
        // Seven favourites: the first page shows 5 and loading more reaches 7. The top row opens
        // news id 101, the last one added.
        for (String id : new String[]{"1", "2", "3", "4", "5", "6", "101"}) {
            addFavourite(id);
        }
        MyCollectActivity collect = openMine(R.id.mine_collect, MyCollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.recyclerView);
        Server.waitFor(() -> list.getAdapter().getItemCount() == 5);
        pull(collect, -300);
        Server.waitFor(() -> list.getAdapter().getItemCount() == 7);

        layout(list);
        assertEquals("省总工会新闻1", text(list.getChildAt(0), R.id.newsItemTitleTextView));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(collect).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Server.get().url() + "/szgh_cms/views/news.html?id=101", open.getStringExtra("page_url"));

        // A user with no favourites gets the empty view.
        logIn("13900000906");
        MyCollectActivity none = openMine(R.id.mine_collect, MyCollectActivity.class);
        Server.waitFor(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无收藏", text(none.getWindow().getDecorView(), R.id.tv_no_data_hint));
    }
}
