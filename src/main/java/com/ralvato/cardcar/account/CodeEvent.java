/*
 * Event carrying one integer code; AccountManager and BaseWebViewClient post it on EventBus.
 */
package com.ralvato.cardcar.account;

/**
 * Description: code event
 */

public class CodeEvent extends BaseEvent {

    private int code = -1;

    public CodeEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
