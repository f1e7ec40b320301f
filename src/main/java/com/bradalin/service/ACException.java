/*
 * Checked exception carrying an integer error code, with an optional message, cause and separate
 * description. The public static codes name the SDK's own failure cases and lie in the ranges 1960
 * to 1963 and 1984 to 1999.
 */
package com.bradalin.service;

/**
 * ACException是在AC交互过程中可能产生的异常错误,包含错误代码和描述。
 */

public class ACException extends Exception {

    public static int NO_NETWORK_AVAILABLE = 1987;// "无连接网络"
    public static int CHECK_CRC_FAILURE = 1984;// "CRC值校验失败"
    public static int CONNECTED_FIRST = 1985;// "请先连接设备Wi-Fi"
    public static int NO_WIFI_CONNECTED = 1986;// "没有连接Wi-Fi"
    public static int LOCAL_DEVICE_OFFLINE = 1988;
    public static int INVALID_PAYLOAD = 1989;// "无效路由"
    public static int ENTRY_EMPTY = 1990;// "获取得到的返回包为空"
    public static int INVALID_PARAMETERS = 1991;// "无效参数"
    public static int NO_LOGIN = 1992;// "没有登陆,无法提交任务"
    public static int TIMEOUT = 1993;// "超时（网络异常）"
    public static int MARSHAL_ERROR = 1995;// "序列化错误"
    public static int WRONG_PAYLOAD_FORMAT = 1997;// "输入参数类型错误"
    public static int INTERNET_ERROR = 1998;// "请求等待超时，请检查网络"
    public static int INTERNAL_ERROR = 1999;// "系统异常"
    public static int ABLELINK_ERROR1 = 1960;
    public static int ABLELINK_ERROR2 = 1961;
    public static int ABLELINK_ERROR3 = 1962;
    public static int ABLELINK_ERROR4 = 1963;

    /**
     * Every constructor sets errorCode. description is set only by the three-argument constructor
     * and stays null otherwise.
     */
    protected int errorCode;
    protected String description;

    public ACException(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The message goes to Exception's own message, which getMessage reads back and toString
     * prints.
     */
    public ACException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ACException(int errorCode, String message, String description) {
        super(message);
        this.errorCode = errorCode;
        this.description = description;
    }

    /**
     * Throwable's cause constructor takes the message from cause.toString() when cause is not
     * null.
     */
    public ACException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;

    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // The description part is appended only when it is non-null. getMessage() prints as null
        // for the one-argument constructor.
        if (description == null)
            return "ACException{" +
                    "errorCode=" + errorCode +
                    ", message='" + getMessage() + '\'' +
                    '}';
        else
            return "ACException{" +
                    "errorCode=" + errorCode +
                    ", message='" + getMessage() + '\'' +
                    ", description='" + description + '\'' +
                    '}';
    }
}
