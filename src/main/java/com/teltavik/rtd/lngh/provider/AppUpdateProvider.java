/*
 * Asks the server whether a newer build of the app exists. checkAppUpdate turns the platform and
 * version code into JSON, wraps it with buildRequestBody at token level NO_NEED_TOKEN_0 and sends
 * it to the check_update path tagged 4105. onResult matches that tag and passes the raw reply text
 * on to listeners under 399617.
 */
package com.teltavik.rtd.lngh.provider;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.CheckAppUpdateRequestBean;
import com.teltavik.rtd.lngh.storage.AppConfig;

public class AppUpdateProvider extends BaseProvider {

	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		// Every event, whatever its arguments, is answered the same way: listeners get 399618 with
		// no payload.
		notifyListenerResult(399618, null);
		return true;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		// Only replies carrying the tag checkAppUpdate sends with are forwarded; any other tag
		// falls through unhandled.
		case 4105:
			LogUtils.v(responseMessage);
			notifyListenerResult(399617, responseMessage);
			break;
		}
	}

	public void checkAppUpdate(int versionCode) {
		CheckAppUpdateRequestBean checkAppUpdateRequest = new CheckAppUpdateRequestBean();
		checkAppUpdateRequest.platform = "0";
		checkAppUpdateRequest.version_code = String.valueOf(versionCode);

		String json = JSON.toJSONString(checkAppUpdateRequest);

		String requestMessage = buildRequestBody(json, TokenLevel.NO_NEED_TOKEN_0);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/app/check_update", requestMessage, 4105);
	}
}
