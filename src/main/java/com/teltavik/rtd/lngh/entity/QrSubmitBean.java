/*
 * Holds a single public clientIdentifier string, with no logic.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class QrSubmitBean {

	public String clientIdentifier;

}
