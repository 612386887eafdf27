/*
 * Generic envelope for every server reply: a returnCode string, an errorMsg string and a typed
 * data payload. Gson fills it from the body that RetrofitClient's response interceptor has
 * rewrapped, and RxTransformers then unwraps it, treating returnCode "200" as success.
 */
package com.ralvato.cardcar.bean;

import java.io.Serializable;

/**
 * 基类
 */
public class BaseResponse<T> implements Serializable{

    public T data;
    private String returnCode;
    private String errorMsg;

    public T getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "returnCode='" + returnCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", data=" + data +
                '}';
    }
}
