/*
 * Stand-in for the sharing SDK's platform enum (the SDK is not served by the registry). Own code
 * written from the callers: the two chat platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
