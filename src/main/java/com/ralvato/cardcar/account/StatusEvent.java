/*
 * Event with an integer code that is -1 unless given; AccountManager posts code 0 after saving
 * user data.
 */
package com.ralvato.cardcar.account;

public class StatusEvent {

    private int code = -1;

    public StatusEvent() {
    }

    public StatusEvent(int code) {
        this.code = code;
    }

}
