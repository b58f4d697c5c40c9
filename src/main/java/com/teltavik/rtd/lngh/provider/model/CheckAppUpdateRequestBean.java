/*
 * Update-check request with platform and version_code, both held as strings.
 */
package com.teltavik.rtd.lngh.provider.model;

public class CheckAppUpdateRequestBean {
    public String platform;
    public String version_code;
}
