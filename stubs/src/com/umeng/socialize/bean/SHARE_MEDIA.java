// Stand-in for Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA (the share / sign-in platforms).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only four platforms here; Umeng's enum has many more.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
