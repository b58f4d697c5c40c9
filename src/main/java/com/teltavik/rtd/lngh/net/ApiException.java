/*
 * A runtime exception whose message is either given directly or looked up from a numeric result
 * code; the two-argument constructor keeps only the message.
 */
package com.teltavik.rtd.lngh.net;

public class ApiException extends RuntimeException {

    public ApiException(int resultCode){
        this(getApiExceptionMessage(resultCode));
    }

    public ApiException(int code, String message) {
        super(message);
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 根据错误码得到显示给用户的错误信息
     */
    private static String getApiExceptionMessage(int code){
        String message = "";
        switch (code) {
            // 917505 has its own text; every other code, listed or not, gets the same generic
            // text.
            case 917505:
                message = "网络异常";
                break;
            case 921601:
            case 921602:
            case 921603:
                // without the server's message: the generic text
            case 921605:
                message = "网络通信异常";
                break;
            default:
                message = "网络通信异常";
                break;
        }
        return message;
    }
}
