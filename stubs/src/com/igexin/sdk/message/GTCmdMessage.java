// Stand-in for Getui push SDK's com.igexin.sdk.message.GTCmdMessage (the answer to a command, by action code).
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {
    private final int action;

    public GTCmdMessage(String appid, String pkgName, String clientId, int action) {
        super(appid, pkgName, clientId);
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + ", clientId=" + getClientId() + "}";
    }
}
