/*
 * Holds type and clientIdentification strings as public fields, with no logic.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class QrResultBean {

	public String type;
	public String clientIdentification;

}
