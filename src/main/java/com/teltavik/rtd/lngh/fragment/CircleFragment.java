/*
 * Shows a fixed web page and drives a share flow and an update check through the EventBus
 * singleton. onCreateView loads the page, registers for bus events and points a ShareUrlProvider
 * and a ShareUrlPresenterImpl back at this fragment; onDestroyView unregisters. A tag 22225 event
 * is taken only while the fragment is resumed and not hidden; it stores the parsed WebShare and
 * asks the provider for a URL, and onSuccess keeps that URL and opens a bottom dialog whose
 * buttons share it through Umeng. Hiding the fragment asks the presenter to check with the stored
 * circle_mid, and its two callbacks set MainTabActivity.circleHasNewPosts and post a tag 22226
 * event.
 */
package com.teltavik.rtd.lngh.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.entity.WebShare;
import com.teltavik.rtd.lngh.contract.ShareUrlContract;
import com.teltavik.rtd.lngh.presenter.ShareUrlPresenterImpl;
import com.teltavik.rtd.lngh.provider.ProviderCallback;
import com.teltavik.rtd.lngh.provider.ShareUrlProvider;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.TeltavikWebView;
import com.teltavik.rtd.util.SecurePrefs;
import com.teltavik.rtd.util2.ToastUtil;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 圈子页面
 *
 */
public class CircleFragment extends BaseFragment implements ShareUrlContract.ShareUrlView, ProviderCallback {
    private String firstArg;
    private String secondArg;
    private TeltavikWebView webView;
    private ShareUrlProvider shareRepository;
    private WebShare shareInfo;
    private String shareUrl;
    //分享按钮
    ImageView wechatButton; // 微信分享按钮
    ImageView friendCircleButton; // 朋友圈分享按钮
    /**
     * True between onResume and onPause; together with isHidden it decides whether a share event
     * is acted on.
     */
    private boolean resumed;
    private ShareUrlPresenterImpl presenter;
    private Dialog shareDialog;
    /**
     * Page loaded by loadUrl when the view is created and again on the tag 10000 and tag 22228
     * events.
     */
    public static String defaultUrl = "http://app.portal.example/app/views/circle/circle.html";

    public CircleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_circle, container, false);
        webView = (TeltavikWebView) rootView.findViewById(R.id.homePageWebView);
        loadUrl();
        // Registration here pairs with the unregister in onDestroyView, so events are received
        // only while the view exists.
        EventBus.getInstance().register(this);
        shareRepository = new ShareUrlProvider();
        shareRepository.setListener(this);
        presenter = new ShareUrlPresenterImpl();
        // The presenter reports back through onCircleHasUpdate and showMessage.
        presenter.attachView(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to hidden triggers the check; becoming visible again does nothing here.
        if (hidden) {
            // 隐藏时查询一次远程参数
            loadCircleMid();
        }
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
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // The page's back history takes the key first; false means there was nothing to go back
        // to.
        return goBackIfPossible();
    }

    /**
     * 用于分享按钮
     */
    private void showShareDialog() {
        // A new dialog is built on each call, with both buttons bound to shareClickListener; the
        // window spans the full width and sits at the bottom.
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
        // Does nothing when no dialog has been built or it is already closed.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    public boolean goBackIfPossible() {
        boolean r = false;
        if (webView.canGoBackPage()) {
            webView.goBackPage();
            r = true;
        }
        return r;
    }

    /**
     * 读取保存的圈ID查询分享地址，为空时使用"0"
     */
    private void loadCircleMid () {
        // Any exception from reading the stored value or from the presenter is caught and dropped,
        // so hiding the page does not fail on it.
        try {
            String mid =  SecurePrefs.getInstance().getValue("circle_mid");
            if(TextUtils.isEmpty(mid)) {
                presenter.checkCircleUpdate("0");
            }else {
                presenter.checkCircleUpdate(mid);
            }
        } catch(Exception ignored) {

        }
    }

    public void loadUrl() {
        try {
            // Always loads defaultUrl, dropping where the user has navigated; reload instead calls
            // reloadPage.
            webView.loadPage(defaultUrl);
        } catch (Exception ignored) {

        }
    }

    public void reload() {
        try {
            webView.reloadPage();
        } catch (Exception ignored) {

        }
    }

    /**
     * 分享按钮
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty or unset shareUrl stops here with a long toast.
            if (TextUtils.isEmpty(shareUrl)) {
                Toast.makeText(getActivity(), getString(R.string.share_url), Toast.LENGTH_LONG).show();
                return;
            }
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(getString(R.string.app_name));
            // shareInfo comes from the last accepted share event, and its media_url becomes the
            // thumbnail.
            web.setThumb(new UMImage(getActivity(), shareInfo.media_url));
            if (TextUtils.isEmpty(shareInfo.des)) {
                web.setDescription(getString(R.string.share_url_des));
            } else {
                web.setDescription(shareInfo.des);
            }
            // Each button starts a share to its own platform and then closes the dialog; a click
            // from any other view does nothing.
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
     * Reports the share outcome with long toasts; an error appends the throwable's message to
     * share_fail, and the start callback does nothing.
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

    /**
     * The four tag checks run independently, and since one event carries one tag, at most one
     * branch runs.
     */
    @Subscribe
    public void LoginSuccessReload(EventData eventData) {
        //登录成功通知,重新加载页面
        if (eventData != null && eventData.getEventTag() == 10000 && eventData.getContent().equals("success")) {
            loadUrl();
        }
        //分享信息通知,本页面在前台时查询分享地址
        if (eventData != null && eventData.getEventTag() == 22225 && eventData.getContent().equals("success")) {
            // Ignored unless the fragment is both resumed and shown, so only the fragment on
            // screen starts a query.
            if(resumed && !isHidden()) {
                // getShare_url holds JSON for a WebShare, and its id keys the provider query.
                shareInfo = JSON.parseObject(eventData.getShare_url(),WebShare.class);
                shareRepository.queryShareUrl(shareInfo.id);
                // The spinner covers the wait; the provider callbacks below close it.
                showLoading(getString(R.string.doingNetwork));
            }
        }

        // For tag 22228 the content is cast to Integer rather than compared as a string; only -1
        // reloads the default page.
        if (eventData != null && eventData.getEventTag() == 22228 &&
                ((Integer) eventData.getContent()).intValue() == -1) {
            loadUrl();
        }
        // Tag 22224 reloads the current page instead of returning to defaultUrl.
        if (eventData != null && eventData.getEventTag() == 22224 && eventData.getContent().equals("success")) {
            reload();
        }
    }

    @Override
    public void onSuccess(int what, Object obj) {
        // what tells provider results apart: 399886 carries the share URL as a String, 399887
        // carries a String shown as a long toast, and other values are ignored.
        switch (what) {
            case 399886:
                dismissLoading();
                showShareDialog();
                // Stored after the dialog opens; shareClickListener reads it when a button is
                // tapped.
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
        // Each listed code closes the loading dialog and shows a short dataError toast; any other
        // code is left unhandled.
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

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onCircleHasUpdate() {
        // The success callback sets circleHasNewPosts to true and posts "error", and the failure
        // callback does the reverse; receivers on tag 22226 rely on exactly this pairing.
        MainTabActivity.circleHasNewPosts = true;
        EventBus.getInstance().post(new EventData(22226, "error"));
    }

    @Override
    public void showMessage(String msg, int code) {
        // msg and code are not read here. The flag is cleared before the post, so tag 22226
        // subscribers that read circleHasNewPosts see the new value.
        MainTabActivity.circleHasNewPosts = false;
        EventBus.getInstance().post(new EventData(22226, "success"));
    }
}
