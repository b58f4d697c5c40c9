/*
 * Covers the mine page's settings: log-out, push switches, about and version history, contact
 * details, cache clearing and app updates. Its static helpers are shared with other tests: logIn
 * registers a user on the stub server and signs in through LoginActivity, openMine and next follow
 * a tap to the screen it starts and build that screen, and text and layout read and size views.
 * The update tests share AppConfig's static package paths and the stub's version list; a newer
 * version is added for a test and removed in finally.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.teltavik.rtd.lngh.activity.AboutUsActivity;
import com.teltavik.rtd.lngh.activity.ContactUsActivity;
import com.teltavik.rtd.lngh.activity.DownloadApkActivity;
import com.teltavik.rtd.lngh.activity.LoginActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.PushSetActivity;
import com.teltavik.rtd.lngh.activity.SetActivity;
import com.teltavik.rtd.lngh.activity.UpdateInfoActivity;
import com.teltavik.rtd.lngh.activity.UpdateInfoSubActivity;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.model.CheckAppUpdateResponseBean;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() {
        Server.get();
    }

    /** Logs a new user of the server in through the app's log-in screen. */
    static StubServer.User logIn(String phone) {
        // Clearing first makes the log-in screen start signed out even when an earlier test left a
        // session.
        SessionStore.getInstance().clearAccount();
        // The user is registered with the same password the form is filled with below.
        StubServer.User user = Server.get().addUser(phone, "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText(phone);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("abc12345");
        login.findViewById(R.id.loginButton).performClick();
        // LoginActivity finishes once the reply is handled, which ends the wait; AppSession.token
        // then holds the new session's token.
        Server.waitFor(login::isFinishing);
        return user;
    }

    /** Taps an entry of the main screen's "mine" page and starts the screen it opens. */
    static <T extends Activity> T openMine(int entry, Class<T> screen) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(entry).performClick();
        return next(main, screen);
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Consumes one started intent, checks its target and builds the screen from that same
        // intent, so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void layout(View view) {
        // A fixed 1080 by 1920 pixel measure and layout gives a RecyclerView room to bind its
        // rows, so getChildCount sees them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static HashSet<String> tags(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    @Test
    public void logOutEndsTheSessionHereOnTheServerAndAtThePushService() {
        logIn("13900001001");
        String token = AppSession.token;
        Context app = RuntimeEnvironment.getApplication();
        // Alias and tags are set by hand so the log-out can be seen clearing them.
        JPushInterface.setAlias(app, 1, "13900001001");
        JPushInterface.setTags(app, 1, tags("p1"));
        List<Integer> events = new ArrayList<>();
        // An Otto subscriber records the tag of each EventData posted while it is registered.
        Object listener = new Object() {
            @Subscribe
            public void on(EventData event) {
                events.add(event.getEventTag());
            }
        };
        EventBus.getInstance().register(listener);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.mine_set).performClick();
        SetActivity set = next(main, SetActivity.class);
        set.findViewById(R.id.logoutButton).performClick();
        Server.waitFor(set::isFinishing);
        // Unregistered before the assertions, so the listener does not outlive the test even when
        // one fails.
        EventBus.getInstance().unregister(listener);
        // the mine page offers log-in again
        assertEquals(main.getString(R.string.loginOrRegister), text(main.getWindow().getDecorView(), R.id.mine_login));

        assertFalse(SessionStore.getInstance().isLoggedIn());
        // The server no longer holds the old token, so the log-out also reached the server.
        assertFalse(Server.get().tokens.containsKey(token));
        assertTrue(events.contains(12352));
        assertNull(JPushInterface.getAlias(app));
        assertTrue(JPushInterface.getTags(app).isEmpty());
    }

    @Test
    public void pushSwitchesReachThePushService() {
        StubServer.User user = logIn("13900001002");
        Context app = RuntimeEnvironment.getApplication();
        SetActivity set = openMine(R.id.mine_set, SetActivity.class);
        set.findViewById(R.id.pushSet).performClick();
        PushSetActivity push = next(set, PushSetActivity.class);
        SwitchCompat all = push.findViewById(R.id.switch_container);
        assertTrue(all.isChecked());

        ((SwitchCompat) push.findViewById(R.id.switch_service)).setChecked(false);
        // Turning one category off keeps the alias and drops only its tag p2, leaving the user's
        // identification, p1 and p3.
        assertEquals("13900001002", JPushInterface.getAlias(app));
        assertEquals(tags(user.identification, "p1", "p3"), JPushInterface.getTags(app));
        // With the master switch off only the identification tag stays, and the detail settings
        // are hidden.
        all.setChecked(false);
        assertEquals(tags(user.identification), JPushInterface.getTags(app));
        assertEquals(View.INVISIBLE, push.findViewById(R.id.pushSetInfo).getVisibility());
        // Turning the master switch back on restores every category, the service one turned off
        // above included.
        all.setChecked(true);
        assertEquals(tags(user.identification, "p1", "p2", "p3"), JPushInterface.getTags(app));

        ((SwitchCompat) push.findViewById(R.id.switch_circle)).setChecked(false);
        // A new PushSetActivity reads the saved switch state, so the circle switch is still off.
        PushSetActivity again = Robolectric.buildActivity(PushSetActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_circle)).isChecked());

        // After sign-out, changing a switch clears alias and tags instead of setting them.
        SessionStore.getInstance().clearAccount();
        ((SwitchCompat) again.findViewById(R.id.switch_info)).setChecked(false);
        assertNull(JPushInterface.getAlias(app));
        assertTrue(JPushInterface.getTags(app).isEmpty());
    }

    @Test
    public void aboutShowsTermsAndVersionHistoryWithDetail() {
        SetActivity set = openMine(R.id.mine_set, SetActivity.class);
        set.findViewById(R.id.aboutUsButton).performClick();
        AboutUsActivity about = next(set, AboutUsActivity.class);
        about.findViewById(R.id.rl_function).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_sure).performClick();
        assertFalse(popup.isShowing());

        about.findViewById(R.id.tv_pro).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(AppConfig.privacyUrl, privacy.getStringExtra("page_url"));
        // The privacy page opens with sharing hidden.
        assertTrue(privacy.getBooleanExtra("hide_share", false));

        about.findViewById(R.id.rl_reject).performClick();
        UpdateInfoActivity history = next(about, UpdateInfoActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclist);
        // The adapter is set once the history reply arrives, and the loading dialog is closed by
        // then.
        Server.waitFor(() -> list.getAdapter() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        layout(list);
        assertEquals(2, list.getChildCount());
        // Row 0 is the newest version, shown as the app name followed by the version.
        assertEquals(history.getString(R.string.app_name) + "0.6.8", text(list.getChildAt(0), R.id.tv_update_info));
        // Tapping row 1 opens the notes of the older version.
        list.getChildAt(1).performClick();
        UpdateInfoSubActivity detail = next(history, UpdateInfoSubActivity.class);
        assertEquals("新增地图搜索", text(detail.getWindow().getDecorView(), R.id.tv_update_info_sub));
    }

    @Test
    public void contactUsShowsTheWaysToReachUs() {
        ContactUsActivity contact = openMine(R.id.mine_contact, ContactUsActivity.class);
        View tel = contact.findViewById(R.id.rl_service_tel);
        assertEquals(contact.getString(R.string.contact_us_tel), text(tel, R.id.tv_name));
        assertEquals(contact.getString(R.string.tv_contact_us_tel), text(tel, R.id.tv_action));
        assertEquals(contact.getString(R.string.tv_contact_us_mail), text(contact.findViewById(R.id.rl_mail), R.id.tv_action));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        SetActivity set = openMine(R.id.mine_set, SetActivity.class);
        // A file in a subfolder checks that clearing reaches nested files too, not only the top
        // level.
        File cached = new File(set.getCacheDir(), "pages/page.html");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        set.findViewById(R.id.clearCache).performClick();
        assertFalse(cached.exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first update test's storage folder, reused by the update tests that follow.
     */
    private static String storage;

    /**
     * AppConfig's folders and the installer's file root are each set once per run, in an earlier
     * test's storage: the update tests keep the package in the first one's, starting without it.
     */
    private static void noPackage() {
        if (storage == null) {
            storage = Environment.getExternalStorageDirectory() + "/xflg/";
        }
        AppConfig.apkDir = storage + "apk/";
        AppConfig.apkFile = storage + "lngh.apk";
        // Deleting the package makes each update test start with nothing downloaded.
        new File(AppConfig.apkFile).delete();
    }

    private static DownloadApkActivity update(String url, String md5) {
        CheckAppUpdateResponseBean update = new CheckAppUpdateResponseBean();
        update.result = "2";
        update.url = url;
        update.apk_md5 = md5;
        // The response is stored in the session, where DownloadApkActivity reads it when it is
        // built.
        SessionStore.getInstance().setUpdateResponse(update);
        return Robolectric.buildActivity(DownloadApkActivity.class).setup().get();
    }

    @Test
    public void updateDownloadsChecksMd5AndRefusesAWrongOne() throws Exception {
        String url = Server.get().url() + "/szgh_cms/app/lngh.apk";
        byte[] apk;
        // Fetches the package once, both to compare with the download and to compute its MD5.
        try (InputStream in = new URL(url).openStream()) {
            apk = in.readAllBytes();
        }
        noPackage();
        // A digest that does not match ends in the md5-wrong state, and the downloaded file is not
        // kept.
        DownloadApkActivity wrong = update(url, "0123456789abcdef0123456789abcdef");
        Server.waitFor(() -> text(wrong.getWindow().getDecorView(), R.id.downloadStateTextView)
                .equals(wrong.getString(R.string.downloadFailMd5Wrong)));
        assertFalse(new File(AppConfig.apkFile).exists());

        // BigInteger with signum 1 reads the 16 digest bytes as unsigned, and %032x pads the hex
        // to 32 digits, so a digest starting with a zero byte still gives the full width.
        DownloadApkActivity right = update(url, String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        Server.waitFor(() -> text(right.getWindow().getDecorView(), R.id.downloadStateTextView)
                .equals(right.getString(R.string.downloadFinish)));
        assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.apkFile).toPath()));
        // A second of looper time later the screen starts the installer with the package MIME
        // type.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("application/vnd.android.package-archive", shadowOf(right).getNextStartedActivity().getType());
    }

    @Test
    public void checkVersionRowSaysUpToDateOrPromptsDownloadsAndInstalls() {
        noPackage();
        SetActivity set = openMine(R.id.mine_set, SetActivity.class);
        set.findViewById(R.id.check_new_version).performClick();
        // With the stub's version list unchanged, the check reports that the app is up to date.
        Server.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A newer version goes first in the stub's list; its third field becomes the prompt's
        // message.
        Server.get().versions.add(0, new String[]{"0.6.9", "20261220", "新闻页更快", "69"});
        try {
            set.findViewById(R.id.check_new_version).performClick();
            Server.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("新闻页更快", text(prompt.getWindow().getDecorView(), android.R.id.message));
            // Accepting the prompt brings a second dialog, which is accepted too before the
            // package downloads.
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Server.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != prompt);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            // Removed in finally so later tests see the version list unchanged even if a wait
            // times out.
            Server.get().versions.remove(0);
        }
        assertTrue(new File(AppConfig.apkFile).exists());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("application/vnd.android.package-archive", shadowOf(set).getNextStartedActivity().getType());
    }

    @Test
    public void aFailedUpdateDownloadClosesItsProgressBar() throws Exception {
        new File(AppConfig.apkFile).delete();
        // a file where the package's folder should be: the download fails
        AppConfig.apkDir = File.createTempFile("blocked", "") + "/apk/";
        SetActivity set = openMine(R.id.mine_set, SetActivity.class);
        Server.get().versions.add(0, new String[]{"0.6.9", "20261220", "新闻页更快", "69"});
        try {
            set.findViewById(R.id.check_new_version).performClick();
            Server.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            Server.get().versions.remove(0);
        }
        // The network-error toast marks the failed download, and the progress dialog must be
        // closed by then.
        Server.waitFor(() -> set.getString(R.string.downloadFailNetError).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
