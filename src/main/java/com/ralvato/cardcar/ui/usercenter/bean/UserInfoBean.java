/*
 * Account data returned by sign-up or login, with every field kept as a plain string.
 */
package com.ralvato.cardcar.ui.usercenter.bean;

/**
 * 注册/登录返回的账户
 */
public class UserInfoBean {

    public String accountId;

    public String phoneNum;

    public String nickName;

    public String token;

    public String appChannelName;

    public String userAvatar;

    public String createTime;

}
