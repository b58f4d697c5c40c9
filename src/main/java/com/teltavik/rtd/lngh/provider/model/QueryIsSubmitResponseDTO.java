/*
 * Reply for code 4167: result, id and helper_name, forwarded to listeners with no result check.
 */
package com.teltavik.rtd.lngh.provider.model;

public class QueryIsSubmitResponseDTO {
    public String result;
    public String id;
    public String helper_name;
}
