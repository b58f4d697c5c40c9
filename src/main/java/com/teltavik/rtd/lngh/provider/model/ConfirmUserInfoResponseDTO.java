/*
 * Reply holder for confirming user info, with only result and msg.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ConfirmUserInfoResponseDTO {
    public String result;
    public String msg;
}
