/*
 * Runs the two calls of the forgotten-password flow: queryAccount checks a phone number, and
 * resetPassword sets a new password using a verification code. Each method builds a request bean,
 * serializes it with fastjson and wraps it through buildRequestBody without a token. It then sends
 * the request with its own msgType. onResult switches on that same msgType, parses the reply and
 * reports a success or failure code to the listener, passing the server's msg on failure.
 */
package com.teltavik.rtd.lngh.provider;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.QueryAccountRequestBean;
import com.teltavik.rtd.lngh.provider.model.QueryAccountResponseBean;
import com.teltavik.rtd.lngh.provider.model.ResetPwRequestBean;
import com.teltavik.rtd.lngh.provider.model.ResetPwResponseBean;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.util.StringMd5Util;

/**
 * 忘记密码service
 */
public class AccountProvider extends BaseProvider {
	/**
	 * Claims no event, because every call returns false.
	 */
	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		return false;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		case 4103:
			LogUtils.v(responseMessage);
			QueryAccountResponseBean queryAccountResponse = JSON.parseObject(responseMessage, QueryAccountResponseBean.class);

			// A result of "0" is the only success. Any other value, including a missing one,
			// reports failure with the server's text.
			if ("0".equals(queryAccountResponse.result)) {
				notifyListenerResult(399105, null);
			} else {
				notifyListenerResult(399106, queryAccountResponse.msg);
			}
			break;
		case 4104:
			LogUtils.v(responseMessage);
			ResetPwResponseBean resetPwResponse = JSON.parseObject(responseMessage, ResetPwResponseBean.class);

			if ("0".equals(resetPwResponse.result)) {
				notifyListenerResult(399361, null);
			} else {
				notifyListenerResult(399362, resetPwResponse.msg);
			}
			break;
		}
	}

	/**
	 * 忘记密码-验证用户账户
	 * @param phone_number 手机号码
	 */
	public void queryAccount(String phone_number) {
		QueryAccountRequestBean queryAccountRequest = new QueryAccountRequestBean();
		queryAccountRequest.platform = "0";
		queryAccountRequest.phone_number = phone_number;

		String json = JSON.toJSONString(queryAccountRequest);
		LogUtils.v(json);

		// No token level is used here, and the bean carries no token field, unlike the requests
		// that need a signed-in user.
		String requestMessage = buildRequestBody(json, TokenLevel.NO_NEED_TOKEN_0);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/user/vf_account", requestMessage, 4103);
	}

	/**
	 * 重置登录密码
	 * @param phone_number 手机号码
	 * @param password 新密码
	 * @param v_code 验证码
	 */
	public void resetPassword(String phone_number, String password, String v_code) {
		ResetPwRequestBean resetPwRequest = new ResetPwRequestBean();
		resetPwRequest.platform = "0";
		resetPwRequest.phone_number = phone_number;
		// Only the MD5 hex of the new password is placed in the bean, never the plain text.
		resetPwRequest.pw = StringMd5Util.md5Hex(password);
		resetPwRequest.v_code = v_code;

		String json = JSON.toJSONString(resetPwRequest);

		String requestMessage = buildRequestBody(json, TokenLevel.NO_NEED_TOKEN_0);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/user/reset_pw", requestMessage, 4104);
	}
}
