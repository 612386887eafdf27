/*
 * Response model for the phone-number check, holding a single string field.
 */
package com.ralvato.cardcar.ui.usercenter.bean;

/**
 * checkPhoneNum的结果: onlyType "0" 新用户, "1" 已注册
 */
public class CheckPhoneBean {

    public String onlyType;

}
