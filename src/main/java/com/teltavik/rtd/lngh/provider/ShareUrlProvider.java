/*
 * Fetches a shareable URL for the item m_id using the session token. queryShareUrl sends msgType
 * 4171. onResult passes the share_url field to the listener on success, or the server's msg on
 * failure.
 */
package com.teltavik.rtd.lngh.provider;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.QueryShareUrlRequestBean;
import com.teltavik.rtd.lngh.provider.model.QueryShareUrlResponseBean;
import com.teltavik.rtd.lngh.storage.AppConfig;

public class ShareUrlProvider extends BaseProvider {

	@Override
	protected boolean handleEvent(int msgType, int firstArg, Object secondArg) {
		return false;
	}

	@Override
	protected void onResult(int msgType, String responseMessage) {
		switch (msgType) {
		case 4171:
			LogUtils.v(responseMessage);
			QueryShareUrlResponseBean queryShareUrlResponse = JSON.parseObject(responseMessage, QueryShareUrlResponseBean.class);

			if ("0".equals(queryShareUrlResponse.result)) {
				// The listener receives the URL string itself, not the whole response.
				notifyListenerResult(399886, queryShareUrlResponse.share_url);
			} else {
				notifyListenerResult(399887, queryShareUrlResponse.msg);
			}
			break;
		}
	}

	public void queryShareUrl(String m_id) {
		// Unlike the other requests in these providers, this bean gets no platform value.
		QueryShareUrlRequestBean queryShareUrlRequest = new QueryShareUrlRequestBean();
		queryShareUrlRequest.token = AppSession.token;
		queryShareUrlRequest.m_id = m_id;

		String json = JSON.toJSONString(queryShareUrlRequest);

		String requestMessage = buildRequestBody(json, TokenLevel.MUST_TOKEN_2);
		sendRequest(AppConfig.apiServerUrl + "/lngh_app/circle/share_msg", requestMessage, 4171);
	}
}
