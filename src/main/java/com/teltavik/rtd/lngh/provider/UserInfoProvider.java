/*
 * Queries and confirms the signed-in user's profile through one shared instance. queryUserInfo
 * (msgType 4114) copies the returned profile into SessionStore, to a depth that depends on
 * verify_state, and reports one of three success codes. confirmUserInfo (4115) sets the local
 * verify state to "0" once the server accepts. Network and data errors for 4114 produce the same
 * failure code as a server rejection.
 */
package com.teltavik.rtd.lngh.provider;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.ConfirmUserInfoRequestDTO;
import com.teltavik.rtd.lngh.provider.model.ConfirmUserInfoResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryUserInfoRequestDTO;
import com.teltavik.rtd.lngh.provider.model.QueryUserInfoResponseDTO;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.SecurePrefs;

public class UserInfoProvider extends BaseProvider {
	/**
	 * The single instance is created eagerly, and the private constructor stops other code from
	 * making more.
	 */
	private final static UserInfoProvider instance = new UserInfoProvider();

	public static UserInfoProvider getInstance() {
		return instance;
	}

	private UserInfoProvider() {
		super();
	}

	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		switch (msgType) {
		case 4114:
			switch (firstArg) {
			// Both of these firstArg values end as failure 463122 with an empty message. Any other
			// event for 4114 is left unclaimed.
			case 917505:
			case 921605:
				notifyListenerResult(463122, "");
				return true;
			default:
				return false;
			}
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		case 4114:
			LogUtils.v(responseMessage);
			QueryUserInfoResponseDTO userInfoResponse = JSON.parseObject(responseMessage, QueryUserInfoResponseDTO.class);

			if ("0".equals(userInfoResponse.result)) {
				// For verify_state "0", the full profile is stored and persisted with saveSession.
				// An empty org_name leaves the previously stored one in place.
				if ("0".equals(userInfoResponse.verify_state)) {
					SessionStore.getInstance().setVerifyState(userInfoResponse.verify_state);
					SessionStore.getInstance().setUserName(userInfoResponse.user_name);
					if (!TextUtils.isEmpty(userInfoResponse.org_name))
						SessionStore.getInstance().setOrgName(userInfoResponse.org_name);
					SessionStore.getInstance().setAvatar(userInfoResponse.avatar);
					SessionStore.getInstance().saveSession();
					// 保存用户标记
					if (!TextUtils.isEmpty(userInfoResponse.tag)) {
						// The tag is kept only when it is non-empty, so an empty tag never
						// overwrites an earlier one.
						SecurePrefs.getInstance().putValue("MAYBEEEEE", userInfoResponse.tag);
					}
					notifyListenerResult(463121, userInfoResponse);
				} else if ("1".equals(userInfoResponse.verify_state)) {
					// For state "1", the same fields are stored, but org_name is stored even when
					// empty. saveSession is not called in this branch.
					SessionStore.getInstance().setVerifyState(userInfoResponse.verify_state);
					SessionStore.getInstance().setUserName(userInfoResponse.user_name);
					SessionStore.getInstance().setOrgName(userInfoResponse.org_name);
					SessionStore.getInstance().setAvatar(userInfoResponse.avatar);
					notifyListenerResult(463123, userInfoResponse);
				} else {
					// Any other state, including a missing one, updates only the verify state.
					SessionStore.getInstance().setVerifyState(userInfoResponse.verify_state);
					notifyListenerResult(463124, userInfoResponse);
				}
			} else {
				notifyListenerResult(463122, userInfoResponse.msg);
			}
			break;
		case 4115:
			LogUtils.v(responseMessage);
			ConfirmUserInfoResponseDTO confirmUserInfoResponse = JSON.parseObject(responseMessage, ConfirmUserInfoResponseDTO.class);

			if ("0".equals(confirmUserInfoResponse.result)) {
				// A successful confirm sets the local state to "0", the value whose query branch
				// stores and persists the full profile.
				SessionStore.getInstance().setVerifyState("0");
				notifyListenerResult(463136, null);
			} else {
				notifyListenerResult(463137, confirmUserInfoResponse.msg);
			}
			break;
		}
	}

	/**
	 * 查询用户的基本信息
	 */
	public void queryUserInfo() {
		QueryUserInfoRequestDTO queryUserInfoRequest = new QueryUserInfoRequestDTO();
		queryUserInfoRequest.platform = "0";
		queryUserInfoRequest.token = AppSession.token;

		String json = JSON.toJSONString(queryUserInfoRequest);

		String requestMessage = buildRequestBody(json, TokenLevel.MUST_TOKEN_2);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/user/query_user_info", requestMessage, 4114);
	}

	/**
	 * 确认用户的基本信息无误
	 */
	public void confirmUserInfo() {
		ConfirmUserInfoRequestDTO confirmUserInfoRequest = new ConfirmUserInfoRequestDTO();
		confirmUserInfoRequest.platform = "0";
		confirmUserInfoRequest.token = AppSession.token;

		String json = JSON.toJSONString(confirmUserInfoRequest);

		String requestMessage = buildRequestBody(json, TokenLevel.MUST_TOKEN_2);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/user/confirm_user_info", requestMessage, 4115);
	}
}
