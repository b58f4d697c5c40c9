/*
 * Holds a phone string and a code string as public fields, with no logic.
 */
package com.teltavik.rtd.lngh.entity;

@SuppressWarnings("unused")

public class CertificationInfo {

    public String phone;// 手机号码
    public String code;// 验证码

}
