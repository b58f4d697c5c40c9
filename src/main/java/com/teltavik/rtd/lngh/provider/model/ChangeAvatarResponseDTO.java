/*
 * Avatar-change reply holder with result and msg, plus an avatar string.
 */
package com.teltavik.rtd.lngh.provider.model;

public class ChangeAvatarResponseDTO {
    public String result;
    public String msg;
    public String avatar;
}
