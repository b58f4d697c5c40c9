/*
 * Exposes methods that pages in the app's web view call from JavaScript. Each method except the
 * empty onCommentOrThumbUp first checks the current page address in pageUrl with isOwnPage. When
 * the page is on another host, the method does nothing or returns null. Most methods then only
 * send an in-process local broadcast whose action names a screen to open or close, with the page's
 * arguments as extras, and the receivers do the work. getToken and isAndroidApp return values to
 * the page, and the login methods clear the stored account through SessionStore.
 */
package com.teltavik.rtd.lngh.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.activity.MyCollectActivity;
import com.teltavik.rtd.lngh.fragment.CircleFragment;
import com.teltavik.rtd.lngh.fragment.PointsFragment;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.CommonUtils;
import com.teltavik.rtd.util.MainHandler;
import com.teltavik.rtd.util.SecurePrefs;
import com.teltavik.rtd.util2.ToastUtil;

/**
 * Android Context 与 JavaScript 通信接口
 * Only the app's own pages (see {@link #isOwnPage}) are answered; other pages get nothing done.
 * 
 */
public class JsInterface {

	/**
	 * Used to get the LocalBroadcastManager and to show toasts.
	 */
	private Context context;
	/** The page in the web view, set by the web view on the main thread as each page starts. */
	volatile String pageUrl;

	public JsInterface(Context context){
		this.context = context;
	}

	/**
	 * A page on one of the app's own hosts (host and port): its servers' and those of its circle,
	 * points and favourites pages.
	 */
	static boolean isOwnPage(String url) {
		// String.valueOf turns a null address into "null", which parses to a Uri with no host and
		// so matches nothing.
		Uri page = Uri.parse(String.valueOf(url));
		for (String own : new String[]{AppConfig.apiServerUrl, AppConfig.BASE_URL, CircleFragment.defaultUrl,
				PointsFragment.pointsUrl, MyCollectActivity.FAVOURITE_URL}) {
			Uri app = Uri.parse(String.valueOf(own));
			// Hosts are compared ignoring letter case, and ports must be equal, with -1 standing
			// for no port. So a page on the same host with port 8080 doesn't match an address that
			// has no port. Entries with no host are skipped.
			if (app.getHost() != null && app.getHost().equalsIgnoreCase(page.getHost())
					&& app.getPort() == page.getPort()) {
				return true;
			}
		}
		return false;
	}

	@JavascriptInterface
	public String isAndroidApp() {
		// Returns the string "true" to the app's own pages and null to all others.
		if (!isOwnPage(pageUrl)) {
			return null;
		}
		return "true";
	}

	@JavascriptInterface
	public void showTransferMemberCertificationScene() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		// The action string must match the one the receivers register for; a broadcast that no
		// receiver matches is simply not delivered.
		intent.setAction("broadcast_show_transfer_member_scene");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showAssistMemberCertificationScene() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_assist_member_scene");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showQRCodeScanScene() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_qr_capture_view");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showPsyCounselingScene() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_psycounseling_scene");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showSendScene() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_send_circle");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showStaffBookstoreScene(){
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_staff_book_store_scene");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	@JavascriptInterface
	public void showLegalAidScene() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_legal_aid_scene");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showDownloadScene(String url, String name) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_download_scene");
		// The page's arguments travel as string extras, passed on exactly as given.
		intent.putExtra("download_url", url);
		intent.putExtra("download_name", name);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showWebScene(String url, boolean state) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_web_view");
		intent.putExtra("page_url", url);
		// is_hide carries the page's boolean as given, whereas showWebVideoPlayScene always sets
		// it to true.
		intent.putExtra("is_hide", state);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showWebScene(String url, boolean state, String mid) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_web_view");
		intent.putExtra("page_url", url);
		// Same as the two-argument form, plus a url_mid extra.
		intent.putExtra("url_mid", mid);
		intent.putExtra("is_hide", state);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showWebVideoPlayScene(String url) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_web_video_play");
		intent.putExtra("page_url", url);
		intent.putExtra("is_hide", true);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showImageBrowserScene(String info) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_image_browser_scene");
		intent.putExtra("image_info", info);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showCallScene(String phoneNum) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_call_scene");
		intent.putExtra("phone_num", phoneNum);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showVideoPlayScene(String videoThumbUrl, String videoUrl) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_video_view");
		intent.putExtra("thumbnail_url", videoThumbUrl);
		intent.putExtra("video_url", videoUrl);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void exitRootScene() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_exit_root_scene");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void exitScene() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_close");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public String getToken(String msg) {
		if (!isOwnPage(pageUrl)) {
			return null;
		}
		String token;
		try {
			// Strips line breaks before the token goes to the page. A null token makes replace
			// throw; the catch logs it and returns the raw value, null.
			token = AppSession.token.replace("\n", "");
		} catch (Exception e) {
			LogUtils.e(CommonUtils.stackTraceToString(e));
			token = AppSession.token;
		} 
		return token;
	}

	@JavascriptInterface
	public void showMemberCertificationScene(String msg) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_view");
		intent.putExtra("view_type", 1);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void shareToWechat(String content) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("broadcast_show_share_scene");
		intent.putExtra("share_json", content);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void newMsgId(String mid) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		try {
			// The id is stored before the broadcast, which carries no extras, so the stored value
			// is already there when receivers run. If storing fails, the error is ignored and the
			// broadcast still goes out.
			SecurePrefs.getInstance().putValue("circle_mid", mid);
		} catch (Exception e) {
		}

		Intent intent = new Intent();
		intent.setAction("broadcast_get_message_id");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@JavascriptInterface
	public void clearLoginInfo() {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		// clearAccount runs before checkSession, so the check looks at the cleared state.
		SessionStore.getInstance().clearAccount();
		SessionStore.getInstance().checkSession();
	}

	@JavascriptInterface
	public void showLoginScene(String msg) {
		if (!isOwnPage(pageUrl)) {
			return;
		}
		// A null or empty message shows no toast; the logout broadcast and the clearing of the
		// account happen either way.
		if (msg != null && !"".equals(msg)) {
			// Bridge calls come on a background thread; the toast is shown on the main one.
			MainHandler.handler.post(() -> ToastUtil.showShort(context, msg));
		}

		Intent intent = new Intent();
		intent.setAction("broadcast_logout");
		// sendBroadcast only queues delivery, so receivers may run after clearAccount below.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		SessionStore.getInstance().clearAccount();
		SessionStore.getInstance().checkSession();
	}

	@JavascriptInterface
	public void onCommentOrThumbUp(String data) {
	}

}
