/*
 * Requests an SMS code for a phone number and business type without a login token. Network-level
 * events for its msgType 4098 become the same failure code 397570 that a server rejection uses.
 * Their message is a localized string taken from the Context given at construction.
 */
package com.teltavik.rtd.lngh.provider;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.model.SendSmsRequestBean;
import com.teltavik.rtd.lngh.provider.model.SendSmsResponseBean;
import com.teltavik.rtd.lngh.storage.AppConfig;

public class SmsProvider extends BaseProvider {
	private Context context;

	public SmsProvider(Context ctx) {
		context = ctx;
	}

	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		if (msgType == 4098) {
			switch (firstArg) {
			// 917505 and 921605 map to the netError and dataError strings. 921603 forwards
			// secondArg unchanged as the message.
			case 917505:
				notifyListenerResult(397570, context.getString(R.string.netError));
				return true;
			case 921603:
				notifyListenerResult(397570, secondArg);
				return true;
			case 921605:
				notifyListenerResult(397570, context.getString(R.string.dataError));
				return true;
			// Other events, and any event for another msgType, are left unclaimed by returning
			// false.
			default:
				break;
			}
		}
		return false;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		case 4098:
			LogUtils.v(responseMessage);
			SendSmsResponseBean smsResponse = JSONObject.parseObject(responseMessage, SendSmsResponseBean.class);

			if ("0".equals(smsResponse.result)) {
				notifyListenerResult(397569, null);
			} else {
				notifyListenerResult(397570, smsResponse.msg);
			}
			break;
		}
	}

	public void sendSms(String phone_number, String biz_type) {
		SendSmsRequestBean smsRequest = new SendSmsRequestBean();
		smsRequest.platform = "0";
		smsRequest.phone_number = phone_number;
		smsRequest.biz_type = biz_type;

		String json = JSON.toJSONString(smsRequest);
		LogUtils.v(json);

		String requestMessage = buildRequestBody(json, TokenLevel.NO_NEED_TOKEN_0);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/sms/send_sms", requestMessage, 4098);
	}
}
