package com.teltavik.rtd.lngh.provider;

public interface ProviderCallback {
	void onSuccess(int msgType, Object oData);

	void onError2(int msgType, Object oData);
}
