/*
 * Posts a circle message whose body the caller has already serialized, using the session token.
 * The server's result for msgType 4121 is reported to the listener as success or failure.
 */
package com.teltavik.rtd.lngh.provider;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.SendCircleResponseDTO;
import com.teltavik.rtd.lngh.storage.AppConfig;

public class SendCircleProvider extends BaseProvider {

	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		return false;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		case 4121:
			LogUtils.v(responseMessage);
			SendCircleResponseDTO sendCircleResponse = JSONObject.parseObject(responseMessage, SendCircleResponseDTO.class);

			if ("0".equals(sendCircleResponse.result)) {
				notifyListenerResult(398945, null);
			} else {
				notifyListenerResult(398946, sendCircleResponse.msg);
			}
			break;
		}
	}

	public void sendCircle(String sendCircleRequest) {
		LogUtils.v(sendCircleRequest);

		// The string goes to buildRequestBody unchanged. No request bean is built here, so the
		// caller must supply the complete body.
		String requestMessage = buildRequestBody(sendCircleRequest, TokenLevel.MUST_TOKEN_2);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/send_circle/send", requestMessage, 4121);
	}
}
