/*
 * Sends a new avatar reference for the signed-in user and copies the server's answer into
 * SessionStore. changeAvatar sends a token-protected request tagged 4120. On success, onResult
 * stores the returned avatar. handleEvent turns any event for 4120 into the same failure code that
 * a server rejection produces.
 */
package com.teltavik.rtd.lngh.provider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.ChangeAvatarRequestDTO;
import com.teltavik.rtd.lngh.provider.model.ChangeAvatarResponseDTO;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;

public class ChangeAvatarProvider extends BaseProvider {

	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		// Every event for 4120 becomes failure 397314 with an empty message, whatever firstArg is,
		// and is claimed by returning true.
		switch (msgType) {
		case 4120:
			notifyListenerResult(397314, "");
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		// changeAvatar never sends 494. This case reports the success code with no data.
		case 494:
			notifyListenerResult(397313, null);
			break;
		case 4120:
			LogUtils.v(responseMessage);
			ChangeAvatarResponseDTO modifyPortraitResponse = JSONObject.parseObject(responseMessage, ChangeAvatarResponseDTO.class);

			if ("0".equals(modifyPortraitResponse.result)) {
				// The avatar is stored before the listener hears of success, so a listener that
				// reads SessionStore sees the new value.
				SessionStore.getInstance().setAvatar(modifyPortraitResponse.avatar);
				notifyListenerResult(397313, null);
			} else {
				notifyListenerResult(397314, modifyPortraitResponse.msg);
			}
			break;
		}
	}

	public void changeAvatar(String pic_md5) {
		ChangeAvatarRequestDTO modifyPortraitRequest = new ChangeAvatarRequestDTO();
		modifyPortraitRequest.platform = "0";
		modifyPortraitRequest.token = AppSession.token;
		modifyPortraitRequest.pic_md5 = pic_md5;

		String json = JSON.toJSONString(modifyPortraitRequest);

		String requestMessage = buildRequestBody(json, TokenLevel.MUST_TOKEN_2);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/user/change_avatar", requestMessage, 4120);
	}
}
