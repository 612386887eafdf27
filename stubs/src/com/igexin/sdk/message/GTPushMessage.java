// Stand-in for Getui push SDK's com.igexin.sdk.message.GTPushMessage (what every push message carries).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTPushMessage implements Serializable {
    private final String appid;
    private final String pkgName;
    private final String clientId;

    public GTPushMessage(String appid, String pkgName, String clientId) {
        this.appid = appid;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getAppid() {
        return appid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
