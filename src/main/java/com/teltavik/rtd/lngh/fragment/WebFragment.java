/*
 * Lazily loads the web page named by the param1 argument and offers a share dialog for it. The
 * view starts as a loading view plus a ViewStub. Once the view exists and the user-visible hint is
 * set, a 1500 ms main-thread timer inflates the web view and loads the URL; hiding or destroying
 * the view disposes that timer. A tag 22225 event from the EventBus singleton, taken only while
 * resumed and visible, parses a WebShare and queries ShareUrlProvider. onSuccess keeps the
 * returned URL and opens a bottom dialog whose buttons share it through Umeng.
 */
package com.teltavik.rtd.lngh.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.entity.WebShare;
import com.teltavik.rtd.lngh.provider.ProviderCallback;
import com.teltavik.rtd.lngh.provider.ShareUrlProvider;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.LoadingView;
import com.teltavik.rtd.lngh.widget.TeltavikWebView;
import com.teltavik.rtd.util2.ToastUtil;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class WebFragment extends V4BaseFragment implements ProviderCallback {
    private String url;
    private String extra;

    /**
     * Mirrors the user-visible hint; it also gates share lookups in onShareEvent.
     */
    protected boolean visible;
    LoadingView loadingView;
    private TeltavikWebView webView;
    private View rootView;
    /**
     * Set in onActivityCreated and cleared in onDestroyView; loadIfReady checks it so that a
     * visible hint with no view starts no load.
     */
    private boolean viewCreated;
    private ViewStub webViewStub;
    private ShareUrlProvider shareRepository;
    private WebShare shareInfo;
    /**
     * Share URL from the last successful provider query, read by shareClickListener.
     */
    private String shareUrl;
    //分享按钮
    ImageView wechatButton; // 微信分享按钮
    ImageView friendCircleButton; // 朋友圈分享按钮
    /**
     * Cleared once the web view has been inflated, and set again when the view is destroyed; a
     * load cancelled before then (the page hidden within the delay) is scheduled again when the
     * page is next visible.
     */
    private boolean firstLoad = true;
    /**
     * Handle of the running load timer, kept so cancelTimer can dispose it.
     */
    private Disposable disposable;
    /**
     * True between onResume and onPause; it is needed together with visible before a share event
     * is acted on.
     */
    private boolean resumed;
    private Dialog shareDialog;

    public WebFragment() {
    }

    /**
     * param1 becomes the page URL, and param2 is stored as extra.
     */
    public static WebFragment newInstance(String param1, String param2) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the view ready without starting a load; onResume or the next visible hint does
        // that.
        viewCreated = true;
        prepare();
    }

    private void prepare() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("param1");
            extra = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_empty, container, false);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        webViewStub = (ViewStub) rootView.findViewById(R.id.view_stub);
        // Registered here and unregistered in onDestroyView, so share events arrive only while the
        // view exists.
        EventBus.getInstance().register(this);
        shareRepository = new ShareUrlProvider();
        shareRepository.setListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still pending for this view is dropped; a view created again loads the page anew.
        cancelTimer();
        viewCreated = false;
        firstLoad = true;
        // The web view is set only once the timer has inflated the stub. It is detached from its
        // parent before release, so the old view hierarchy no longer holds it.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.release();
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // onActivityCreated starts no load, so a fragment already marked visible gets its load
        // here by replaying the hint.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    // 可见时加载页面，不可见时取消定时器
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            loadIfReady();
        } else {
            visible = false;
            // Hiding before the delay ends disposes the timer, so no inflate happens while hidden.
            cancelTimer();
        }
    }

    private void loadIfReady() {
        if (viewCreated && visible) {
            if (firstLoad) {
                // Any earlier timer is disposed so only one runs; a second completion would
                // inflate the same ViewStub again, and a stub allows that only once.
                cancelTimer();
                scheduleLoad();
            }
        }
    }

    private void scheduleLoad() {
        // Emits once after 1500 ms on the main thread and then completes, so the view work in
        // onComplete runs on the UI thread.
        Observable.timer(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        WebFragment.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(Long value) {
                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.INVISIBLE);
                        webViewStub.setLayoutResource(R.layout.fragment_service);
                        // The stub is replaced by fragment_service, and the web view is looked up
                        // in the inflated layout.
                        View newInflate = webViewStub.inflate();
                        webView = (TeltavikWebView) newInflate.findViewById(R.id.homePageWebView);
                        webView.loadPage(url);
                        firstLoad = false;
                    }
                });
    }

    /**
     * 用于分享按钮
     */
    private void showShareDialog() {
        // A new dialog is built each time, with both buttons bound to shareClickListener, full
        // width at the bottom; touching outside closes it without sharing.
        shareDialog = new Dialog(getActivity(), R.style.share_dialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_union, null);
        wechatButton = (ImageView) contentView.findViewById(R.id.img_wechat);
        friendCircleButton = (ImageView) contentView.findViewById(R.id.img_friend_circle);
        wechatButton.setOnClickListener(shareClickListener);
        friendCircleButton.setOnClickListener(shareClickListener);
        shareDialog.setContentView(contentView);
        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.animationStyle); //添加动画
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    private void dismissShareDialog() {
        // Does nothing when no dialog exists or it is already closed.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * 分享按钮
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty or unset shareUrl stops here with a long share_url toast.
            if (TextUtils.isEmpty(shareUrl)) {
                Toast.makeText(getActivity(), getString(R.string.share_url), Toast.LENGTH_LONG).show();
                return;
            }
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(getString(R.string.app_name));
            // shareInfo is set in onShareEvent before the query that leads to shareUrl, so
            // it is present once shareUrl is non-empty.
            web.setThumb(new UMImage(getActivity(), shareInfo.media_url));
            if (TextUtils.isEmpty(shareInfo.des)) {
                web.setDescription(getString(R.string.share_url_des));
            } else {
                web.setDescription(shareInfo.des);
            }
            // Each button shares to its own platform and then closes the dialog; other view ids do
            // nothing.
            switch (v.getId()) {
                case R.id.img_wechat:
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                            .setCallback(shareListener).share();
                    dismissShareDialog();
                    break;
                case R.id.img_friend_circle:
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                            .setCallback(shareListener).share();
                    dismissShareDialog();
                    break;
            }
        }
    };
    /**
     * The share outcome is shown as long toasts; an error appends the throwable's message, and the
     * start callback does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), getString(R.string.share_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), getString(R.string.share_fail) + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), getString(R.string.share_cancel), Toast.LENGTH_LONG).show();
        }
    };

    @Subscribe
    public void onShareEvent(EventData eventData) {
        //分享信息通知，本页面在前台且可见时查询分享地址
        if (eventData != null && eventData.getEventTag() == 22225 && eventData.getContent().equals("success")) {
            // Acted on only when the fragment is resumed and holds the user-visible hint, so just
            // the page in front starts a query.
            if(resumed && visible) {
                // getShare_url carries WebShare JSON; its id keys the query, and the object is
                // kept for the dialog's thumbnail and description.
                shareInfo = JSON.parseObject(eventData.getShare_url(),WebShare.class);
                shareRepository.queryShareUrl(shareInfo.id);
                // The loading dialog is closed by onSuccess or onError when the query returns.
                showLoading(getString(R.string.doingNetwork));
            }
        }
    }

    protected void cancelTimer() {
        // Does nothing when no timer was started or it has already finished or been disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onSuccess(int what, Object obj) {
        // 399886 carries the share URL as a String and opens the dialog, 399887 carries a message
        // shown as a long toast, and other values are ignored.
        switch (what) {
            case 399886:
                dismissLoading();
                showShareDialog();
                // Set after the dialog is shown; it is read only when one of the dialog's buttons
                // is tapped.
                shareUrl = (String) obj;
                break;
            case 399887:
                dismissLoading();
                ToastUtil.showLong(getActivity(), (String) obj);
                break;
        }
    }

    @Override
    public void onError(int what, Object obj) {
        // Each listed code closes the loading dialog and shows a short dataError toast; other
        // codes are not handled.
        switch (what) {
            case 917505:
            case 921601:
            case 921602:
            case 921603:
            case 921605:
                dismissLoading();
                ToastUtil.showShort(getActivity(), getString(R.string.dataError));
                break;
        }
    }
}
