/*
 * Profile data for the user's own page, with coded values kept as server strings.
 */
package com.ralvato.cardcar.ui.usercenter.bean;

/**
 * 个人主页信息
 */
public class MyInfoBean {

    public String nickName;

    public String userAvatar;

    /** "1" 头像审核中 */
    public String avatarAuditStatus;

    /** "0" 未设置, "1" 男, "2" 女 */
    public String gender;

    public String phoneNum;

}
