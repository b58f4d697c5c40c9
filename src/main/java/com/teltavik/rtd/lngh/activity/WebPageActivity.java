/*
 * Hosts one web page and connects it to native sharing, file picking and call-log reading. Intent
 * extras set the first URL and the mode flags; after that the web view's listener keeps pageUrl
 * and pageTitle in step with what is shown, and both share dialogs read those fields. Otto events
 * registered in onCreate can finish the page, push a call duration into the page, or start a
 * ShareUrlProvider query whose answer returns through onSuccess or handleEvent. File-chooser
 * callbacks wait in fields from the web view's request until onActivityResult delivers and clears
 * them. onDestroy undoes what onCreate set up.
 */
package com.teltavik.rtd.lngh.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.util2.ToastUtil;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.entity.WebShare;
import com.teltavik.rtd.lngh.provider.ShareUrlProvider;
import com.teltavik.rtd.lngh.service.CallService;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.TeltavikWebView;
import com.squareup.otto.Subscribe;
import com.tencent.smtt.sdk.ValueCallback;
import com.thirdparty.ui.window.ActivityStyler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Hosts a TeltavikWebView page, given by the "page_url" extra, with share dialogs, file upload for
 * web forms and a hotline mode that reads the last outgoing call length back into the page.
 */
public class WebPageActivity extends BaseActivity {

    /**
     * Request code for the file picker; onActivityResult and handleFileChooserResult both match on
     * it before handing a result to a stored web callback.
     */
    private static final int FILE_SELECT_CODE = 10000;

    private TeltavikWebView webView;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Starts as the "page_url" extra and is overwritten on every onUrlLoaded, so sharing and
     * copying use the page currently shown, not the first one.
     */
    private String pageUrl;
    /**
     * Title reported by the page; when it is empty the share actions fall back to the app name.
     */
    private String pageTitle;
    /**
     * From the "url_mid" extra; when non-empty the share dialog shows the complaint entry, which
     * forwards it as "mid".
     */
    private String urlMid;
    /**
     * From the "hide_share" extra; when true the options menu is not inflated, so the share action
     * never appears.
     */
    private boolean hideShare;
    /**
     * Single-file callback, held only until onActivityResult delivers a URI or null and clears it.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Multi-file callback, handled by handleFileChooserResult, which clears it after delivering.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Its results come back through onSuccess and handleEvent because onCreate sets this activity
     * as its listener.
     */
    private ShareUrlProvider shareUrlProvider;
    /**
     * Set from the provider's 399886 result and read by unionShareListener on click.
     */
    private String unionShareUrl;

    private Dialog shareDialog;
    private TextView cancelShareView;
    private Dialog unionShareDialog;
    /**
     * Parsed from the 22225 event payload; its id drives the URL query and its media_url and des
     * fill the union share.
     */
    private WebShare webShare;

    /**
     * Non-null only in hotline mode; onDestroy stops the service only when it is set.
     */
    Intent callServiceIntent;

    LinearLayout wechatFriendsLayout;
    LinearLayout friendCircleLayout;
    LinearLayout copyLinkLayout;
    LinearLayout tradeUnionLayout;
    LinearLayout complaintLayout;
    ImageView wechatImage;
    ImageView friendCircleImage;

    private ImageView closeButton;
    /**
     * Set to false by the "can_web_go_back" extra; Back and Up then close the page instead of
     * stepping through web history.
     */
    private boolean webGoBackEnabled = true;
    /**
     * Counts onUrlLoaded calls; the close button appears from the second load on.
     */
    private int pageLoadCount = 0;

    /**
     * Shared by every item of the share dialog. A UMWeb for the current pageUrl with the bundled
     * icon is built before branching; when pageUrl is empty every item, cancel included, only
     * shows a toast.
     */
    private View.OnClickListener shareDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (TextUtils.isEmpty(pageUrl)) {

                Toast.makeText(WebPageActivity.this, getString(R.string.share_url), Toast.LENGTH_LONG).show();
            } else {
                UMWeb web = new UMWeb(pageUrl);

                web.setThumb(new UMImage(WebPageActivity.this, R.drawable.share_icon));
                switch (v.getId()) {
                    // Complaint hands mid, URL and title to ComplaintActivity and, unlike the
                    // other items, leaves the share dialog open.
                    case R.id.ll_complaint:
                        Intent intent1 = new Intent(WebPageActivity.this, ComplaintActivity.class);
                        intent1.putExtra("mid",urlMid);
                        intent1.putExtra("share_url", pageUrl);
                        intent1.putExtra("title", pageTitle);
                        startActivity(intent1);
                        break;

                    case R.id.ll_friend_circle:
                        // Moments uses the page title as the share title (app name when empty) and
                        // sets no description.
                        if (TextUtils.isEmpty(pageTitle)) {

                            web.setTitle(getString(R.string.app_name));
                        } else {
                            web.setTitle(pageTitle);
                        }

                        new ShareAction(WebPageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(web).setCallback(shareListener).share();
                        dismissShareDialogs();
                        break;
                    case R.id.ll_share_apliy:
                        // Copies the URL as a raw URI clip labelled "link".
                        ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        ClipData data = ClipData.newRawUri("link", Uri.parse(pageUrl));
                        cmb.setPrimaryClip(data);
                        Toast.makeText(WebPageActivity.this, getString(R.string.already_copy), Toast.LENGTH_SHORT).show();
                        dismissShareDialogs();
                        break;
                    case R.id.ll_trade_union:
                        // Both branches send the same extras (flag 10001, title with app-name
                        // fallback, share_url); a logged-in user goes straight to
                        // SendCircleActivity, anyone else to LoginActivity with a fade-in.
                        if (SessionStore.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(WebPageActivity.this, SendCircleActivity.class);
                            intent.putExtra("flag", 10001);
                            if (TextUtils.isEmpty(pageTitle)) {
                                intent.putExtra("title", getString(R.string.app_name));
                            } else {
                                intent.putExtra("title", pageTitle);
                            }

                            intent.putExtra("share_url", pageUrl);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WebPageActivity.this, LoginActivity.class);
                            intent.putExtra("flag", 10001);
                            if (TextUtils.isEmpty(pageTitle)) {
                                intent.putExtra("title", getString(R.string.app_name));
                            } else {
                                intent.putExtra("title", pageTitle);
                            }

                            intent.putExtra("share_url", pageUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.sc_act_fade_in, R.anim.sc_act_null);

                        }
                        dismissShareDialogs();
                        break;
                    case R.id.ll_wechat_friends:
                        // WeChat friends always gets the app name as title and the page title as
                        // description, the reverse of the Moments branch.
                        web.setTitle(getString(R.string.app_name));

                        if (TextUtils.isEmpty(pageTitle)) {
                            web.setDescription(getString(R.string.app_name));
                        } else {
                            web.setDescription(pageTitle);
                        }

                        new ShareAction(WebPageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web).setCallback(shareListener).share();
                        dismissShareDialogs();
                        break;

                    case R.id.tv_cancel_share:
                        dismissShareDialogs();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Reports the outcome of every share started from either dialog as a toast; onError appends
     * the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WebPageActivity.this, getString(R.string.share_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WebPageActivity.this, getString(R.string.share_cancel), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebPageActivity.this, getString(R.string.share_fail) + t.getMessage(), Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Builds the Uri array for the multi-file callback. A ClipData result yields one URI per item;
     * a non-null data string then replaces that array with a single URI. A cancelled pick or a
     * missing intent delivers null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_SELECT_CODE) {
            if (filePathsCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            // Example: three picked files with no data string give an array of
                            // three; a result with a data string gives an array of one whatever
                            // ClipData held.
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // Called even with null so the page's pending request always gets an answer;
                // clearing the field prevents a second delivery.
                filePathsCallback.onReceiveValue(results);
                filePathsCallback = null;
            }
        }
    }

    /**
     * Builds a new dialog on each call and rebinds the layout fields to it; the window is full
     * width, wraps its height and is anchored to the bottom.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(this, R.style.dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);


        cancelShareView = (TextView) inflate.findViewById(R.id.tv_cancel_share);
        wechatFriendsLayout = (LinearLayout) inflate.findViewById(R.id.ll_wechat_friends);
        friendCircleLayout = (LinearLayout) inflate.findViewById(R.id.ll_friend_circle);
        copyLinkLayout = (LinearLayout) inflate.findViewById(R.id.ll_share_apliy);
        tradeUnionLayout = (LinearLayout) inflate.findViewById(R.id.ll_trade_union);
        complaintLayout = (LinearLayout) inflate.findViewById(R.id.ll_complaint);

        // The complaint entry is made visible only when a mid was passed; otherwise it keeps the
        // layout's own visibility.
        if(!TextUtils.isEmpty(this.urlMid)){
            complaintLayout.setVisibility(View.VISIBLE);
        }

        cancelShareView.setOnClickListener(shareDialogListener);
        wechatFriendsLayout.setOnClickListener(shareDialogListener);
        friendCircleLayout.setOnClickListener(shareDialogListener);
        copyLinkLayout.setOnClickListener(shareDialogListener);
        tradeUnionLayout.setOnClickListener(shareDialogListener);
        complaintLayout.setOnClickListener(shareDialogListener);

        shareDialog.setContentView(inflate);
        shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置窗体显示位置
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置弹出窗体动画效果
        shareDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * Closes whichever of the two dialogs is showing; the null checks let it run before either
     * dialog exists.
     */
    private void dismissShareDialogs() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        if (unionShareDialog != null && unionShareDialog.isShowing()) {
            unionShareDialog.dismiss();
        }
    }

    /**
     * Offers WeChat friends and Moments for unionShareUrl; like the main dialog, a new instance is
     * built on each call.
     */
    private void showUnionShareDialog() {
        unionShareDialog = new Dialog(this, R.style.dialog);

        View inflate_union = LayoutInflater.from(this).inflate(R.layout.dialog_share_union, null);


        wechatImage = (ImageView) inflate_union.findViewById(R.id.img_wechat);
        friendCircleImage = (ImageView) inflate_union.findViewById(R.id.img_friend_circle);
        wechatImage.setOnClickListener(unionShareListener);
        friendCircleImage.setOnClickListener(unionShareListener);
        unionShareDialog.setContentView(inflate_union);
        unionShareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置窗体显示位置
        unionShareDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置弹出窗体动画效果
        unionShareDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        unionShareDialog.setCanceledOnTouchOutside(true);
        unionShareDialog.show();
    }

    /**
     * Builds the share from unionShareUrl, with webShare's media_url as thumbnail and des as
     * description (default text when empty), so webShare must already hold the parsed 22225
     * payload.
     */
    private View.OnClickListener unionShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (TextUtils.isEmpty(unionShareUrl)) {
                Toast.makeText(WebPageActivity.this, getString(R.string.share_url), Toast.LENGTH_LONG).show();
            } else {
                UMWeb web = new UMWeb(unionShareUrl);
                web.setTitle(getString(R.string.app_name));
                web.setThumb(new UMImage(WebPageActivity.this, webShare.media_url));
                if (TextUtils.isEmpty(webShare.des)) {
                    web.setDescription(getString(R.string.share_url_des));
                } else {
                    web.setDescription(webShare.des);
                }
                switch (v.getId()) {
                    case R.id.img_wechat:
                        new ShareAction(WebPageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(web).setCallback(shareListener).share();
                        dismissShareDialogs();
                        break;
                    case R.id.img_friend_circle:
                        new ShareAction(WebPageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                                .setCallback(shareListener).share();
                        dismissShareDialogs();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Queries the call log for rows with number "12351" and type 2 (CallLog.Calls.OUTGOING_TYPE),
     * newest first, and returns the DURATION of the first row as a string of seconds; a last call
     * of 95 s gives "95". Returns "0" when no row matches, or after a toast when the query throws
     * SecurityException because READ_CALL_LOG is not granted.
     */
    private String getCallDurationSeconds() {
        ContentResolver cr = getContentResolver();
        Cursor cursor;
        try {
            cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER,
                            CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE},
                    CallLog.Calls.NUMBER + "=? and " + CallLog.Calls.TYPE + "= ? ",
                    new String[]{"12351", "2"}, CallLog.Calls.DATE + " DESC");

            // Returns inside the first pass, so only the newest matching call counts; the cursor
            // is closed on both exits.
            while (cursor.moveToNext()) {
                //拨出
                String duration = String.valueOf(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));

                cursor.close();
                return duration;
            }
            cursor.close();
        } catch (SecurityException e) {
            Toast.makeText(this, "获取通话时长失败", Toast.LENGTH_SHORT).show();
        }

        return "0";

    }

    /**
     * Accepts any MIME type from openable sources and reports back under FILE_SELECT_CODE.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_SELECT_CODE);
    }

    /**
     * Otto subscriber checking the event tag in three independent ifs: 10002 with "success"
     * finishes the page, 12351 schedules a call-duration read, and 22225 with "success" starts the
     * union share URL query.
     */
    @Subscribe
    public void LoginSuccessSend(EventData eventData) {

        if (eventData != null && eventData.getEventTag() == 10002
                && eventData.getContent().equals("success")) {
            finish();
        }

        if (eventData != null && eventData.getEventTag() == 12351) {
            // 稍后读取最近一次拨出的通话时长
            android.os.Handler handler = new android.os.Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    webView.setCallDuringSeconds(getCallDurationSeconds());
                }
            };

            handler.postDelayed(r, 2000);


        }

        if (eventData != null && eventData.getEventTag() == 22225
                && eventData.getContent().equals("success")) {
            // The payload comes from getShare_url as JSON; the loading indicator stays up until
            // onSuccess or handleEvent hides it.
            webShare = JSON.parseObject(eventData.getShare_url(), WebShare.class);
            shareUrlProvider.queryShareUrl(webShare.id);
            showLoading(getString(R.string.doingNetwork));
        }
    }

    /**
     * Provider results by task id: 399886 carries the union share URL and opens its dialog, 399887
     * carries a message shown as a long toast. unionShareUrl is set after show(), but it is read
     * only on a later click.
     */
    @Override
    public void onSuccess(int taskID, Object obj) {
        switch (taskID) {
            case 399886:
                hideLoading();
                showUnionShareDialog();
                unionShareUrl = (String) obj;
                break;
            case 399887:
                hideLoading();
                ToastUtil.showLong(WebPageActivity.this, (String) obj);
                break;
            default:
                break;
        }
    }

    /**
     * The listed task ids hide the loading indicator and show a generic data-error toast; every
     * other id is ignored.
     */
    @Override
    public void handleEvent(int taskID, Object obj) {
        switch (taskID) {
            case 917505:
            case 921601:
            case 921602:
            case 921603:
            case 921605:
                hideLoading();
                ToastUtil.showShort(this, getString(R.string.dataError));
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when a web history step consumed the back action; false tells the caller to
     * close the page instead.
     */
    public boolean handleWebBack() {
        boolean tag = false;
        if (webView.canGoBackPage()) {

            webView.goBackPage();

            tag = true;
        }

        return tag;
    }

    /**
     * Every result goes to UMShareAPI first so the share SDK can finish its own flows. A
     * file-picker result then goes to the multi-file callback when one is pending; otherwise the
     * single callback gets intent.getData(), or null on cancel, and is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_SELECT_CODE) {
            Uri result = null;
            if (filePathCallback != null || filePathsCallback != null) {
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                if (filePathsCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, intent);
                } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        new ActivityStyler(this).apply(this);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        // The close button finishes the page directly, skipping web history.
        closeButton.setOnClickListener(view -> closeWithAnimation());
        webView = (TeltavikWebView) findViewById(R.id.webPageView);
        // The listener is installed before loadPage so the first title and URL reports are
        // captured.
        webView.setListener(new TeltavikWebView.WebViewListener() {

            @Override
            public void onFileChooser(ValueCallback<Uri> filePathCallback) {
                WebPageActivity.this.filePathCallback = filePathCallback;
                openFileChooser();
            }

            @Override
            public void onFileChooserMultiple(ValueCallback<Uri[]> filePathsCallback) {
                WebPageActivity.this.filePathsCallback = filePathsCallback;
                openFileChooser();
            }

            @Override
            public void onTitleReceived(String title) {
                WebPageActivity.this.pageTitle = title;
                toolbarTitle.setText(title);
            }

            @Override
            public void onUrlLoaded(String url) {
                // Example: first load makes the count 1 and keeps the button hidden; the next load
                // makes it 2 and shows it.
                pageLoadCount++;
                if (pageLoadCount > 1)
                    closeButton.setVisibility(View.VISIBLE);

                WebPageActivity.this.pageUrl = url;
            }
        });

        setBackButtonEnabled(false);

        // 去掉底部的滑动提示
        webView.setHorizontalScrollBarEnabled(false);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            pageUrl = bundle.getString("page_url");
            urlMid = bundle.getString("url_mid");

            // Hotline mode is keyed to the URL the home page's hotline entry opens.
            if ((AppConfig.BASE_URL + "/lgh/views/12351_hotline/index.html").equals(pageUrl)) {

                // Asks with request code 3, which onRequestPermissionsResult matches; setup
                // carries on without waiting, and while the permission is missing
                // getCallDurationSeconds yields "0".
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, 3);
                }

                // Hotline mode is turned on in the web view and CallService is started; onDestroy
                // stops it through callServiceIntent.
                webView.enableHotline();


                callServiceIntent = new Intent(this, CallService.class);
                startService(callServiceIntent);
            }

            // "is_hide" removes the whole app bar, not only the title.
            if (bundle.getBoolean("is_hide")) {
                appBar.setVisibility(View.GONE);
            } else {
                appBar.setVisibility(View.VISIBLE);
            }

            // Read before onCreateOptionsMenu uses it; without extras it stays false.
            hideShare = bundle.getBoolean("hide_share");
            // Without a "page_url" extra nothing is loaded.
            if (pageUrl != null) {
                webView.loadPage(pageUrl);
            }

            // Any non-null value, even "false", disables web history navigation for Back and Up.
            if (bundle.getString("can_web_go_back") != null) {
                webGoBackEnabled = false;
            }
        }

        // Paired with the unregister in onDestroy; no bus events reach this page before this call.
        EventBus.getInstance().register(this);

        shareUrlProvider = new ShareUrlProvider();
        shareUrlProvider.setListener(this);

    }

    /**
     * The share action comes from menu_web; returning the superclass result when hideShare is set
     * leaves it out.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hideShare) {
            return super.onCreateOptionsMenu(menu);
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_web, menu);
            return true;
        }
    }




    /**
     * The web view is detached from its parent before release; the bus is unregistered after
     * super.onDestroy(), then the hotline service is stopped and the share SDK released.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.release();
        }


        super.onDestroy();
        EventBus.getInstance().unregister(this);

        if (callServiceIntent != null) {
            // callServiceIntent exists only when the page was opened on the hotline URL (pageUrl
            // follows the page's later navigation, so it is not compared again here).
            stopService(callServiceIntent);
        }

        UMShareAPI.get(this).release();
    }

    /**
     * Back is always consumed: it steps back in web history when allowed and possible, otherwise
     * it closes with the fade-out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (webGoBackEnabled) {
                if (!handleWebBack()) {
                    closeWithAnimation();
                }
            } else {
                closeWithAnimation();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The Up arrow follows the same rule as the Back key; action_setting opens the share dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                if (webGoBackEnabled) {
                    if (!handleWebBack()) {
                        closeWithAnimation();
                    }
                } else {
                    closeWithAnimation();
                }
                return true;
            case R.id.action_setting:
                showShareDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only code 3 is handled; a grant needs no further action, while a denial or an empty result
     * shows a toast asking for the permission in settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "请在设置里赋予应用权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** Closes the page with the fade-out used by the other screens. */
    private void closeWithAnimation() {
        finish();
        // Called right after finish() so the fade-out applies to this closing transition.
        overridePendingTransition(R.anim.sc_act_null, R.anim.sc_act_fade_out);
    }
}
