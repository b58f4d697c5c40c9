/*
 * Runs the main screen. onCreate builds the home pager, adds the service, circle and points
 * fragments, binds the mine page and registers for bridge broadcasts and bus events; onDestroy
 * undoes both registrations. A tab change switches which of four page containers shows. onBridge
 * turns each broadcast into a screen to start, or a dialog, scan, bus post or activity finish.
 * onActivityResult checks for a QR scan result first, then runs the avatar chain (pick, crop,
 * upload) and the password-change result. Bus events and upload callbacks refresh the user shown
 * on the mine page.
 */
package com.teltavik.rtd.lngh.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.squareup.otto.Subscribe;
import com.teltavik.rtd.activity.ActivityStack;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.entity.ImageAndIndex;
import com.teltavik.rtd.lngh.entity.QrResultBean;
import com.teltavik.rtd.lngh.fragment.BaseFragment;
import com.teltavik.rtd.lngh.fragment.CircleFragment;
import com.teltavik.rtd.lngh.fragment.GhNewsCityFragment;
import com.teltavik.rtd.lngh.fragment.GhNewsFragment;
import com.teltavik.rtd.lngh.fragment.GhNewsProvinceFragment;
import com.teltavik.rtd.lngh.fragment.PointsFragment;
import com.teltavik.rtd.lngh.fragment.WebFragment;
import com.teltavik.rtd.lngh.gestureimage.ImageLoader;
import com.teltavik.rtd.lngh.gestureimage.ImagePreviewDialog;
import com.teltavik.rtd.lngh.gestureimage.MyImageCropActivity;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.update.ImageUploader;
import com.teltavik.rtd.lngh.update.UpdateCallback;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.AuthPopupWindow;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.util.FileUtils;
import com.teltavik.rtd.util.SecurePrefs;
import com.teltavik.rtd.util2.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The main screen: a tab bar over the home news (home, province and city), the service page, the
 * circle and points pages and the "mine" page. It receives the web pages' bridge broadcasts and
 * opens the screens they ask for, and relays log-in, registration and log-out to the pages. The
 * "mine" page shows the signed-in user, whose avatar a picked and cropped picture replaces.
 */
public class MainTabActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, UpdateCallback {
    /** Set by the circle page: true when the circle has posts not seen yet. */
    public static boolean circleHasNewPosts = false;

    /**
     * For any of the five tabs, onCheckedChanged leaves just one of these four containers visible;
     * the circle and points tabs share webPage.
     */
    private View homePage;
    private View servicePage;
    private View webPage;
    private View minePage;
    private ImageView mineAvatar;
    private TextView mineLogin;
    private WebFragment serviceFragment;
    private RadioGroup tabBar;
    private CircleFragment circleFragment;
    private PointsFragment pointsFragment;
    /**
     * Kept in a field so the popup's own click handler can dismiss it.
     */
    private AuthPopupWindow authPopup;

    /**
     * Only the actions added to the filter in onCreate arrive here, and each of them has a case in
     * onBridge.
     */
    private final BroadcastReceiver bridgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBridge(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        homePage = findViewById(R.id.home_page);
        servicePage = findViewById(R.id.service_container);
        webPage = findViewById(R.id.web_container);
        minePage = findViewById(R.id.mine_page);

        // Index-aligned with news, so getPageTitle(1) labels the province page that getItem(1)
        // returns.
        final String[] titles = {getString(R.string.tab_home), getString(R.string.tab_province), getString(R.string.tab_city)};
        // Built once here; the adapter asks getItem only for positions it has no fragment for, and
        // gets these same instances.
        final android.support.v4.app.Fragment[] news = {
                GhNewsFragment.newInstance(AppConfig.homeBannerUrl, AppConfig.homeNewsUrl, "home"),
                GhNewsProvinceFragment.newInstance(AppConfig.provinceBannerUrl, AppConfig.provinceNewsUrl, "province"),
                GhNewsCityFragment.newInstance(AppConfig.cityBannerUrl, AppConfig.cityNewsUrl, "city")};
        ViewPager homePager = (ViewPager) findViewById(R.id.home_pager);
        homePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return news[position];
            }

            @Override
            public int getCount() {
                return news.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(homePager);
        serviceFragment = WebFragment.newInstance(AppConfig.serviceUrl, null);
        // The service page uses the support fragment manager, while circle and points are platform
        // fragments and need getFragmentManager.
        getSupportFragmentManager().beginTransaction().add(R.id.service_container, serviceFragment).commit();
        circleFragment = new CircleFragment();
        pointsFragment = new PointsFragment();
        // Both go into one container and start hidden; onCheckedChanged later shows at most one of
        // them.
        getFragmentManager().beginTransaction()
                .add(R.id.web_container, circleFragment).hide(circleFragment)
                .add(R.id.web_container, pointsFragment).hide(pointsFragment).commit();

        mineAvatar = (ImageView) findViewById(R.id.mine_avatar);
        // Opens an image picker with request code 2, and onActivityResult continues the avatar
        // chain from there.
        mineAvatar.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2));
        mineLogin = (TextView) findViewById(R.id.mine_login);
        // Tapping the name row while signed in does nothing.
        mineLogin.setOnClickListener(v -> {
            if (!SessionStore.getInstance().isLoggedIn()) {
                openLoginPage();
            }
        });
        showUser();
        findViewById(R.id.mine_message).setOnClickListener(v -> openIfLoggedIn(MyMessageActivity.class));
        findViewById(R.id.mine_collect).setOnClickListener(v -> openIfLoggedIn(MyCollectActivity.class));
        findViewById(R.id.mine_change_pw).setOnClickListener(v -> {
            if (SessionStore.getInstance().isLoggedIn()) {
                // Request code 1 lets onActivityResult look for the shouldFinish flag.
                startActivityForResult(new Intent(this, ChangePwActivity.class), 1);
            } else {
                openLoginPage();
            }
        });
        findViewById(R.id.mine_set).setOnClickListener(v -> startActivity(new Intent(this, SetActivity.class)));
        findViewById(R.id.mine_contact).setOnClickListener(v -> startActivity(new Intent(this, ContactUsActivity.class)));

        tabBar = (RadioGroup) findViewById(R.id.main_tab_bar);
        tabBar.setOnCheckedChangeListener(this);
        // The listener is set first, so this check runs onCheckedChanged and sets the starting
        // visibility of every page.
        tabBar.check(R.id.tab_home);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"broadcast_show_web_view", "broadcast_show_web_video_play",
                "broadcast_show_staff_book_store_scene", "broadcast_show_psycounseling_scene", "broadcast_show_legal_aid_scene",
                "broadcast_show_download_scene", "broadcast_show_video_view", "broadcast_show_image_browser_scene",
                "broadcast_show_qr_capture_view", "broadcast_show_transfer_member_scene",
                "broadcast_show_assist_member_scene", "broadcast_show_view", "broadcast_show_call_scene",
                "broadcast_show_share_scene", "broadcast_show_send_circle", "broadcast_logout", "broadcast_close",
                "broadcast_exit_root_scene"}) {
            filter.addAction(action);
        }
        // Unregistered in onDestroy; a local broadcast reaches only receivers in this app's
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(bridgeReceiver, filter);
        // Registering is what lets onEventData receive posts; it is undone in onDestroy.
        EventBus.getInstance().register(this);
    }

    /** The mine page's head: the user's name (or phone) and avatar when signed in, else the log-in row. */
    private void showUser() {
        SessionStore session = SessionStore.getInstance();
        String name = session.getUserName();
        // Signed out shows the log-in text; signed in with an empty name shows the phone number,
        // else the name.
        mineLogin.setText(!session.isLoggedIn() ? getString(R.string.loginOrRegister)
                : TextUtils.isEmpty(name) ? session.getPhoneNum() : name);
        mineAvatar.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        // With no avatar URL, the view keeps whatever image it already holds.
        if (session.isLoggedIn() && !TextUtils.isEmpty(session.getAvatar())) {
            ImageLoader.loadImage(session.getAvatar(), mineAvatar, null);
        }
    }

    private void openIfLoggedIn(Class<? extends Activity> screen) {
        if (SessionStore.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, screen));
        } else {
            openLoginPage();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // For example, tab_points shows webPage, hides the other three containers, and shows
        // points while hiding circle.
        homePage.setVisibility(checkedId == R.id.tab_home ? View.VISIBLE : View.GONE);
        servicePage.setVisibility(checkedId == R.id.tab_service ? View.VISIBLE : View.GONE);
        webPage.setVisibility(checkedId == R.id.tab_circle || checkedId == R.id.tab_points ? View.VISIBLE : View.GONE);
        minePage.setVisibility(checkedId == R.id.tab_mine ? View.VISIBLE : View.GONE);
        // The service page loads, and answers shares, only while it is the tab shown.
        serviceFragment.setUserVisibleHint(checkedId == R.id.tab_service);
        // The circle checks for new posts when it is hidden, so both pages are shown and hidden
        // through the fragment manager.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        showOrHide(transaction, circleFragment, checkedId == R.id.tab_circle);
        showOrHide(transaction, pointsFragment, checkedId == R.id.tab_points);
        transaction.commit();
    }

    private static void showOrHide(FragmentTransaction transaction, Fragment fragment, boolean show) {
        if (show) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
    }

    /** Opens the screen a web page asked for through the bridge. */
    private void onBridge(Intent intent) {
        // Stays null for cases that show a dialog, start a scan, post an event or finish
        // activities, so nothing is started at the end for them.
        Intent screen = null;
        switch (intent.getAction()) {
            case "broadcast_show_web_view":
                // Copies the broadcast's extras onto the screen's intent, so the page gets the
                // bridge's arguments.
                screen = new Intent(this, WebPageActivity.class).putExtras(intent);
                break;
            case "broadcast_show_staff_book_store_scene":
                screen = servicePage("staff_bookstore/index.html");
                break;
            case "broadcast_show_psycounseling_scene":
                screen = withConsent("auth_psy", R.string.service_psy, servicePage("psy_counseling/index.html"));
                break;
            case "broadcast_show_legal_aid_scene":
                screen = withConsent("auth_legal", R.string.service_legal, servicePage("legal_aid/index.html"));
                break;
            case "broadcast_show_web_video_play":
                screen = new Intent(this, WebVideoPlayActivity.class).putExtras(intent);
                break;
            case "broadcast_show_download_scene":
                screen = new Intent(this, DownloadActivity.class).putExtras(intent);
                break;
            case "broadcast_show_video_view":
                screen = new Intent(this, VideoActivity.class).putExtras(intent);
                break;
            case "broadcast_show_transfer_member_scene":
                screen = new Intent(this, TransferMemberCerActivity.class);
                break;
            case "broadcast_show_assist_member_scene":
                screen = new Intent(this, AssistMemberCerActivity.class);
                break;
            case "broadcast_show_view":
                screen = new Intent(this, VerifyActivity.class);
                break;
            case "broadcast_show_call_scene":
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                screen = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + intent.getStringExtra("phone_num")));
                break;
            case "broadcast_show_image_browser_scene":
                // The JSON gives the image URLs and the one to show first.
                ImageAndIndex images = JSON.parseObject(intent.getStringExtra("image_info"), ImageAndIndex.class);
                new ImagePreviewDialog(this, images.currentIndex, images.imageURLs).show();
                break;
            case "broadcast_show_qr_capture_view":
                // The scan result returns through onActivityResult, where parseActivityResult
                // recognizes it.
                new IntentIntegrator(this).setCaptureActivity(QrCaptureActivity.class).initiateScan();
                break;
            case "broadcast_show_share_scene":
                // The shared page's JSON travels as share_url on the bus event.
                EventData share = new EventData(22225, "success");
                share.setShare_url(intent.getStringExtra("share_json"));
                EventBus.getInstance().post(share);
                break;
            case "broadcast_show_send_circle":
                // Signed out, the log-in screen goes on to the post (10001) once signed in.
                screen = new Intent(this, SessionStore.getInstance().isLoggedIn() ? SendCircleActivity.class
                        : LoginActivity.class).putExtra("flag", 10001);
                break;
            case "broadcast_logout":
                openLoginPage();
                break;
            case "broadcast_close":
                ActivityStack.getInstance().finishTop();
                break;
            case "broadcast_exit_root_scene":
                ActivityStack.getInstance().finishAll();
                break;
        }
        if (screen != null) {
            startActivity(screen);
        }
    }

    /** A service page under /lgh/views, opened as the home page's shortcuts open theirs. */
    private Intent servicePage(String page) {
        // For example, "legal_aid/index.html" becomes BASE_URL +
        // "/lgh/views/legal_aid/index.html", with is_hide set to true.
        return new Intent(this, WebPageActivity.class).putExtra("page_url", AppConfig.BASE_URL + "/lgh/views/" + page)
                .putExtra("is_hide", true);
    }

    /**
     * Returns the page when the user has allowed the service (the consent lasts until log-out);
     * otherwise asks, and opens the page once allowed.
     */
    private Intent withConsent(String consent, int service, Intent page) {
        // Any non-empty stored value counts as consent; allowing stores "1".
        if (!TextUtils.isEmpty(SecurePrefs.getInstance().getValue(consent))) {
            return page;
        }
        // Returns null, so onBridge starts nothing now. The page opens from this click only when
        // it is the allow button; any other button just dismisses the popup.
        authPopup = new AuthPopupWindow(this, v -> {
            authPopup.dismiss();
            if (v.getId() == R.id.tv_allow) {
                SecurePrefs.getInstance().putValue(consent, "1");
                startActivity(page);
            }
        });
        // The permission text is formatted with the service's name, R.string.service_psy or
        // service_legal.
        authPopup.setPermissionText(getString(R.string.auth_permission, getString(service)));
        authPopup.setRequestInfo(getString(R.string.auth_request_info));
        authPopup.show();
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-null only for the scanner's request code, so a scan returns here before the avatar
        // and password codes are checked.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null) {
            // Null contents means the scan was cancelled, and nothing opens.
            if (scan.getContents() != null) {
                QrResultBean qr = null;
                try {
                    // Text that is not JSON leaves qr null. A non-empty clientIdentification leads
                    // to QR log-in; any other code opens as a page URL.
                    qr = JSON.parseObject(scan.getContents(), QrResultBean.class);
                } catch (Exception e) {
                }
                startActivity(qr != null && !TextUtils.isEmpty(qr.clientIdentification)
                        ? new Intent(this, QrLoginActivity.class).putExtra("qr_login_str", scan.getContents())
                        : new Intent(this, QrResultActivity.class).putExtra("page_url", scan.getContents()));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar: the picked picture (2) is cropped (3), then uploaded as the new avatar.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            ImageItem item = new ImageItem();
            try {
                // A failed copy shows the avatar-failed toast and stops the chain before cropping.
                item.path = FileUtils.copyPicked(this, data.getData());
            } catch (IOException e) {
                ToastUtil.showShort(this, getString(R.string.mine_avatar_failed));
                return;
            }
            // The picker's shared selection holds only this picture when the crop screen opens.
            ImagePicker.getInstance().getSelectedImages().clear();
            ImagePicker.getInstance().getSelectedImages().add(item);
            startActivityForResult(new Intent(this, MyImageCropActivity.class), 3);
        } else if (requestCode == 3 && resultCode == 1004) {
            ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // Set before the upload, so onTaskSuccess and onTaskFailure come back to this
            // activity.
            ImageUploader.getInstance().setListener(this);
            ImageUploader.getInstance().uploadAvatar(items.get(0).path);
        }
        // A changed password ends the session: log in again.
        if (requestCode == 1 && data != null && data.getBooleanExtra("shouldFinish", false)) {
            openLoginPage();
        }
    }

    /**
     * Log-in (10001) and registration (820) reload the circle and points pages (10000); with share
     * data they go on to post the shared page to the circle. Log-out (12352) reloads them too.
     * "More services" (22229) opens the service page; 22226 marks the circle tab while it has new
     * posts.
     */
    @Subscribe
    public void onEventData(EventData eventData) {
        switch (eventData.getEventTag()) {
            case 10001:
            case 820:
                // Only a "success" result goes on to the post screen, carrying the event's title
                // and share_url.
                if ("success".equals(eventData.getContent())) {
                    startActivity(new Intent(this, SendCircleActivity.class).putExtra("flag", 10001)
                            .putExtra("title", eventData.getTitle()).putExtra("share_url", eventData.getShare_url()));
                }
                // Both branches post 10000 and then redraw the mine page's head from the session.
                EventBus.getInstance().post(new EventData(10000, "success"));
                showUser();
                break;
            case 12352:
                EventBus.getInstance().post(new EventData(10000, "success"));
                showUser();
                break;
            case 22229:
                // Checking the button runs onCheckedChanged just as a tap would.
                tabBar.check(R.id.tab_service);
                break;
            case 22226:
                ((RadioButton) findViewById(R.id.tab_circle)).setText(circleHasNewPosts ? R.string.tab_circle_new : R.string.tab_circle);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go first to the circle or points page when one of them is the tab shown; if it
        // consumes the key, the activity handles it no further.
        BaseFragment shown = tabBar.getCheckedRadioButtonId() == R.id.tab_circle ? circleFragment
                : tabBar.getCheckedRadioButtonId() == R.id.tab_points ? pointsFragment : null;
        if (shown != null && shown.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, which closes the loading dialog and removes this
        // activity from ActivityStack.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bridgeReceiver);
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int msgType, Object oData) {
    }

    /** The avatar upload (917779) has changed the user's avatar. */
    @Override
    public void onTaskSuccess(int code, Object data) {
        // Redraws the mine page's head from SessionStore, which then holds the new avatar.
        showUser();
    }

    /** The avatar upload (917777) or change (917778) failed. */
    @Override
    public void onTaskFailure(int code, Object data) {
        // The same toast covers both failure codes.
        ToastUtil.showShort(this, getString(R.string.mine_avatar_failed));
    }

    /**
     * BaseActivity.onError has already closed the loading dialog and shown the toast, so nothing
     * is left to do here.
     */
    @Override
    public void handleEvent(int eventType, Object eventData) {
    }
}
