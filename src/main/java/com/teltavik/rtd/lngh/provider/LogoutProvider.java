/*
 * Logs the user out on the server and wipes local session state only after the server confirms.
 * logout sends the token under msgType 4101. onResult then clears the SessionStore account, flags
 * an update, removes two SecurePrefs entries and reports success. If the server rejects the call,
 * nothing local is touched and the server's msg is reported.
 */
package com.teltavik.rtd.lngh.provider;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.LogoutRequestBean;
import com.teltavik.rtd.lngh.provider.model.LogoutResponseBean;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.SecurePrefs;

public class LogoutProvider extends BaseProvider {

	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		return false;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		case 4101:
			LogUtils.v(responseMessage);
			LogoutResponseBean logoutResponse = JSON.parseObject(responseMessage, LogoutResponseBean.class);
			// A rejected logout keeps the account, the update flag and both preference entries as
			// they were.
			if ("0".equals(logoutResponse.result)) {
				SessionStore.getInstance().clearAccount();
				SessionStore.getInstance().setHasUpdate(true);
				SecurePrefs.getInstance().remove("auth_psy");
				SecurePrefs.getInstance().remove("auth_legal");
				notifyListenerResult(398081, null);
			} else {
				notifyListenerResult(398082, logoutResponse.msg);
			}
			break;
		}
	}

	public void logout() {
		LogoutRequestBean logoutRequest = new LogoutRequestBean();
		logoutRequest.platform = "0";
		logoutRequest.token = AppSession.token;

		String json = JSON.toJSONString(logoutRequest);

		String requestMessage = buildRequestBody(json, TokenLevel.MUST_TOKEN_2);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/user/logout", requestMessage, 4101);
	}
}
