/*
 * Listener contract with a success path and an error path, each given the msgType and a payload.
 */
package com.teltavik.rtd.lngh.provider;

public interface ProviderCallback {
	void onSuccess(int msgType, Object oData);

	void onError(int msgType, Object oData);
}
