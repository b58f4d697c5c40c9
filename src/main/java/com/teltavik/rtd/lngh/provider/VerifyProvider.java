/*
 * Sends user-verification and assisted-verification requests to the web service and turns each
 * reply into a listener notification. Each public method fills a request DTO (or takes a
 * caller-built string), wraps it with buildRequestBody at a TokenLevel, and posts it with
 * sendRequest to a path under AppConfig.WEB_SERVICE_URL, tagged with a request code. When the
 * reply arrives, onResult switches on that same code, logs the raw text, parses it with fastjson
 * into the matching response type and calls notifyListenerResult with a result code. Replies that
 * carry a result field report success with the whole DTO only when result is "0"; otherwise they
 * report a paired failure code with just the msg text.
 */
package com.teltavik.rtd.lngh.provider;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.provider.model.QueryAssistMemberResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCareerRequestDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCareerResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCityResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCompanyRequestDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCompanyResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryIsSubmitRequestDTO;
import com.teltavik.rtd.lngh.provider.model.QueryIsSubmitResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryVerifyInfoRequestDTO;
import com.teltavik.rtd.lngh.provider.model.QueryVerifyInfoResponseDTO;
import com.teltavik.rtd.lngh.provider.model.SubmitVerifyResponseDTO;
import com.teltavik.rtd.lngh.storage.AppConfig;

public class VerifyProvider extends BaseProvider {

    @Override
    protected boolean handleEvent(int what, int arg, Object obj) {
        // Returns false for every what, arg and obj; no event is acted on here.
        return false;
    }

    @Override
    protected void onResult(final int requestCode, String result) {
        // Each case matches the code a sender below passed to sendRequest, so a code changed on
        // one side must change on the other; a code with no case falls through and nothing is
        // notified.
        switch (requestCode) {
            case 4147:
                // The raw reply is logged at verbose level before parsing, as in every case below.
                LogUtils.v(result);
                QueryCompanyResponseDTO queryCompanyResponseDTO = JSON.parseObject(result, QueryCompanyResponseDTO.class);
                // List replies are only null-checked: a reply without company_list still yields a
                // DTO whose list is null, and that DTO is forwarded as is.
                if (queryCompanyResponseDTO != null) {
                    // Listeners of 399617 get the list asked for by queryCompany; case 4148 parses
                    // the same type for queryCompanyDetail.
                    notifyListenerResult(399617, queryCompanyResponseDTO);
                }
                break;
            case 4145:
                LogUtils.v(result);
                QueryCareerResponseDTO queryCareerResponseDTO = JSON.parseObject(result, QueryCareerResponseDTO.class);
                if (queryCareerResponseDTO != null) {
                    notifyListenerResult(399105, queryCareerResponseDTO);
                }
                break;
            case 4149:
                LogUtils.v(result);
                SubmitVerifyResponseDTO submitVerifyResponseDTO = JSON.parseObject(result, SubmitVerifyResponseDTO.class);
                // Success is the literal string "0"; a result of "1", or a missing one, sends
                // failure code 399874 with only msg instead of the DTO.
                if ("0".equals(submitVerifyResponseDTO.result)) {
                    notifyListenerResult(399873, submitVerifyResponseDTO);
                } else {
                    notifyListenerResult(399874, submitVerifyResponseDTO.msg);
                }
                break;
            case 4146:
                LogUtils.v(result);
                QueryCityResponseDTO queryCityResponseDTO = JSON.parseObject(result, QueryCityResponseDTO.class);
                if (queryCityResponseDTO != null) {
                    notifyListenerResult(399361, queryCityResponseDTO);
                }
                break;
            case 4144:
                LogUtils.v(result);
                QueryVerifyInfoResponseDTO queryVerifyInfoResponseDTO = JSON.parseObject(result, QueryVerifyInfoResponseDTO.class);
                // Same success test as submit: "0" forwards the full verify info as 398849,
                // anything else forwards only msg as 398850.
                if ("0".equals(queryVerifyInfoResponseDTO.result)) {
                    notifyListenerResult(398849, queryVerifyInfoResponseDTO);
                } else {
                    notifyListenerResult(398850, queryVerifyInfoResponseDTO.msg);
                }
                break;
            case 4148:
                LogUtils.v(result);

                // Same endpoint and type as 4147, but reported as 399618 so listeners can tell the
                // detail lookup from the list lookup.
                QueryCompanyResponseDTO queryCompanyResponseDTO1 = JSON.parseObject(result, QueryCompanyResponseDTO.class);
                if (queryCompanyResponseDTO1 != null) {
                    notifyListenerResult(399618, queryCompanyResponseDTO1);
                }
                break;
            case 4166:
                LogUtils.v(result);
                SubmitVerifyResponseDTO submitVerifyResponseDTO1 = JSON.parseObject(result, SubmitVerifyResponseDTO.class);
                // Parsed as SubmitVerifyResponseDTO with its own success and failure pair, 399875
                // and 399876.
                if ("0".equals(submitVerifyResponseDTO1.result)) {
                    notifyListenerResult(399875, submitVerifyResponseDTO1);
                } else {
                    notifyListenerResult(399876, submitVerifyResponseDTO1.msg);
                }
                break;
            case 4169:
                LogUtils.v(result);
                QueryAssistMemberResponseDTO queryAssistMemberResponseDTO = JSON.parseObject(result, QueryAssistMemberResponseDTO.class);
                // On success listeners receive apply_helper_list and success_count in the DTO; on
                // failure only msg as 399882.
                if ("0".equals(queryAssistMemberResponseDTO.result)) {
                    notifyListenerResult(399881, queryAssistMemberResponseDTO);
                } else {
                    notifyListenerResult(399882, queryAssistMemberResponseDTO.msg);
                }
                break;
            case 4167:
                LogUtils.v(result);
                QueryIsSubmitResponseDTO queryIsSubmitResponseDTO = JSON.parseObject(result, QueryIsSubmitResponseDTO.class);
                // Unlike the other result-bearing replies, this one is forwarded without checking
                // result, so listeners of 399877 must read result, id and helper_name themselves.
                notifyListenerResult(399877, queryIsSubmitResponseDTO);
                break;
            case 4170:
                LogUtils.v(result);
                // Replies from help_submit are parsed as QueryAssistMemberResponseDTO, the same
                // type as the member list, and split on result into 399883 or 399884.
                QueryAssistMemberResponseDTO queryAssistMemberResponseDTO1 = JSON.parseObject(result, QueryAssistMemberResponseDTO.class);
                if ("0".equals(queryAssistMemberResponseDTO1.result)) {
                    notifyListenerResult(399883, queryAssistMemberResponseDTO1);
                } else {
                    notifyListenerResult(399884, queryAssistMemberResponseDTO1.msg);
                }
                break;
            case 4168:
                LogUtils.v(result);
                // Replies from help_verify/submit: "0" gives 399879 with the DTO, anything else
                // 399880 with msg.
                SubmitVerifyResponseDTO submitVerifyResponseDTO2 = JSON.parseObject(result, SubmitVerifyResponseDTO.class);
                if ("0".equals(submitVerifyResponseDTO2.result)) {
                    notifyListenerResult(399879, submitVerifyResponseDTO2);
                } else {
                    notifyListenerResult(399880, submitVerifyResponseDTO2.msg);
                }
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询认证信息
    ///////////////////////////////////////////////////////////////////////////

    public void queryVerifyInfo() {
        // The token is read from AppSession at call time, so whatever the session holds when this
        // runs is what is sent; the reply returns under code 4144.
        QueryVerifyInfoRequestDTO queryVerifyInfoRequestDTO = new QueryVerifyInfoRequestDTO();
        queryVerifyInfoRequestDTO.platform = "0";
        queryVerifyInfoRequestDTO.token = AppSession.token;

        String dataStr = JSON.toJSONString(queryVerifyInfoRequestDTO);

        // MUST_TOKEN_2 is used by every method here that sends a token or a caller-built message;
        // only the company and career lookups use NO_NEED_TOKEN_0.
        String request = buildRequestBody(dataStr, TokenLevel.MUST_TOKEN_2);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/user_verify/query_verify_info",
                request, 4144);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 按关键字查单位
    ///////////////////////////////////////////////////////////////////////////

    public void queryCompanyDetail(String keyword) {
        // Builds the same body and URL as queryCompany; only request code 4148 differs. For
        // example, keyword "abc" gives platform "0" and key_word "abc", and the reply reaches
        // listeners as 399618 rather than 399617.
        QueryCompanyRequestDTO queryCompanyRequestDTO = new QueryCompanyRequestDTO();
        queryCompanyRequestDTO.platform = "0";
        queryCompanyRequestDTO.key_word = keyword;

        String dataStr = JSON.toJSONString(queryCompanyRequestDTO);
        LogUtils.v(dataStr);

        String request = buildRequestBody(dataStr, TokenLevel.NO_NEED_TOKEN_0);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/user_verify/query_company",
                request, 4148);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查单位列表
    ///////////////////////////////////////////////////////////////////////////

    public void queryCompany(String keyword) {
        // keyword goes into key_word unchanged, with no trimming or empty check; the reply comes
        // back under 4147.
        QueryCompanyRequestDTO queryCompanyRequestDTO = new QueryCompanyRequestDTO();
        queryCompanyRequestDTO.platform = "0";
        queryCompanyRequestDTO.key_word = keyword;

        String dataStr = JSON.toJSONString(queryCompanyRequestDTO);
        LogUtils.v(dataStr);

        String request = buildRequestBody(dataStr, TokenLevel.NO_NEED_TOKEN_0);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/user_verify/query_company",
                request, 4147);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查职务列表
    ///////////////////////////////////////////////////////////////////////////

    public void queryCareer() {
        // Only the platform is sent; the reply under 4145 carries career_list and is reported as
        // 399105.
        QueryCareerRequestDTO queryCareerRequestDTO = new QueryCareerRequestDTO();
        queryCareerRequestDTO.platform = "0";

        String dataStr = JSON.toJSONString(queryCareerRequestDTO);
        LogUtils.v(dataStr);

        String request = buildRequestBody(dataStr, TokenLevel.NO_NEED_TOKEN_0);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/user_verify/query_career",
                request, 4145);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 提交认证
    ///////////////////////////////////////////////////////////////////////////

    public void submitVerify(String message) {
        // message is handed to buildRequestBody as-is in place of a serialized DTO, so the caller
        // supplies the whole data string; it is logged here, while the two help submits below log
        // nothing.
        LogUtils.v(message);

        String request = buildRequestBody(message, TokenLevel.MUST_TOKEN_2);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/user_verify/submit_verify",
                request, 4149);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 协助审核人员列表查询
    ///////////////////////////////////////////////////////////////////////////

    public void queryAssistMemberList() {
        // Reuses QueryIsSubmitRequestDTO, whose only field is token, so this body is the same as
        // queryIsSubmitted's; only the path and code 4169 differ.
        QueryIsSubmitRequestDTO requestDTO = new QueryIsSubmitRequestDTO();
        requestDTO.token = AppSession.token;

        String dataStr = JSON.toJSONString(requestDTO);

        String request = buildRequestBody(dataStr, TokenLevel.MUST_TOKEN_2);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/help_verify/submit_list",
                request, 4169);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 查询是否已经提交协助入驻申请
    ///////////////////////////////////////////////////////////////////////////

    public void queryIsSubmitted() {
        // The reply returns as 4167 and is forwarded as 399877 without a result check.
        QueryIsSubmitRequestDTO requestDTO = new QueryIsSubmitRequestDTO();
        requestDTO.token = AppSession.token;

        String dataStr = JSON.toJSONString(requestDTO);

        String request = buildRequestBody(dataStr, TokenLevel.MUST_TOKEN_2);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/help_verify/is_submitted",
                request, 4167);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 提交协助入驻申请
    ///////////////////////////////////////////////////////////////////////////

    public void submitHelpApply(String message) {
        // The caller-built message is sent as the data string; the reply under 4170 is split on
        // result into 399883 or 399884.
        String request = buildRequestBody(message, TokenLevel.MUST_TOKEN_2);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/help_verify/help_submit",
                request, 4170);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 提交协助认证
    ///////////////////////////////////////////////////////////////////////////

    public void submitHelpVerify(String message) {
        // Sent to help_verify/submit under code 4168; a result of "0" becomes 399879, anything
        // else 399880 with msg.
        String request = buildRequestBody(message, TokenLevel.MUST_TOKEN_2);
        sendRequest(AppConfig.WEB_SERVICE_URL + "/lngh_app/help_verify/submit",
                request, 4168);
    }
}
