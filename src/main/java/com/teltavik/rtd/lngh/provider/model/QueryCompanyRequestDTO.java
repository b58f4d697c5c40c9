/*
 * Company lookup body; both company queries set platform to "0" and key_word to the keyword.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryCompanyRequestDTO {
    public String platform;
    public String key_word;
}
