/*
 * Unchecked error sent down Rx streams when a reply is not a success. RxTransformers builds it
 * from the server's errorMsg and, when there is one, the numeric returnCode.
 */
package com.ralvato.cardcar.http;

/**
 * 异常
 */
public class ApiException extends RuntimeException {
    /**
     * 用户不存在
     */
    public static final int USER_NOT_EXIST = 100;
    /**
     * 密码错误
     */
    public static final int WRONG_PASSWORD = 101;

    private String message;
    /**
     * Stays -1 when only a message is given, as RxTransformers does when the return code is empty.
     */
    private int errorCode = -1;
    private String time;

    public ApiException(String message) {
        this.message = message;
    }

    public ApiException(String message, int code) {
        this.message = message;
        errorCode = code;
    }

    public ApiException(String message, int code, String time) {
        this.message = message;
        errorCode = code;
        this.time = time;
    }


    public int getCode() {
        return errorCode;
    }

    /**
     * Returns this class's own field; the RuntimeException constructor is never given the message.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public void setCode(int code) {
        this.errorCode = code;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
