/*
 * Changes the signed-in user's password. changePassword sends the MD5 hex of the old and new
 * passwords with the session token under msgType 4102. onResult parses the reply. On success it
 * clears the stored account before reporting success. Otherwise it passes the server's msg with
 * the failure code.
 */
package com.teltavik.rtd.lngh.provider;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.ChangePwRequestBean;
import com.teltavik.rtd.lngh.provider.model.ChangePwResponseBean;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.StringMd5Util;

public class ChangePasswordProvider extends BaseProvider {

	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		return false;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		case 4102:
			LogUtils.v(responseMessage);
			ChangePwResponseBean changePasswordResponse = JSON.parseObject(responseMessage, ChangePwResponseBean.class);

			if ("0".equals(changePasswordResponse.result)) {
				// Clearing comes first, so SessionStore holds no account by the time the listener
				// runs.
				SessionStore.getInstance().clearAccount();
				notifyListenerResult(398849, null);
			} else
				notifyListenerResult(398850, changePasswordResponse.msg);
			break;
		}
	}

	public void changePassword(String originalPw, String newPw) {
		ChangePwRequestBean changePasswordRequest = new ChangePwRequestBean();
		changePasswordRequest.platform = "0";
		changePasswordRequest.token = AppSession.token;
		// Both passwords go out as MD5 hex strings, never as plain text.
		changePasswordRequest.original_pw = StringMd5Util.md5Hex(originalPw);
		changePasswordRequest.new_pw = StringMd5Util.md5Hex(newPw);

		String json = JSON.toJSONString(changePasswordRequest);

		String requestMessage = buildRequestBody(json, TokenLevel.MUST_TOKEN_2);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/user/change_pw", requestMessage, 4102);
	}
}
