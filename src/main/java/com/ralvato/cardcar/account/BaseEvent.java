/*
 * Empty base for event objects; LoginResult holds one as its event.
 */
package com.ralvato.cardcar.account;

public class BaseEvent {

    public BaseEvent() {
    }

}
