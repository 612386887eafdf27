/*
 * Base for login outcomes that AccountManager.handleLoginResult dispatches on by subtype, handling
 * only those whose event is null.
 */
package com.ralvato.cardcar.account;

import android.content.Context;

public class LoginResult {

    private BaseEvent event;
    private Context context;

    public BaseEvent getEvent() {
        return event;
    }

    /**
     * Sets only this class's field; each subclass declares its own context field, which its own
     * getContext reads.
     */
    public void setContext(Context context) {
        this.context = context;
    }

}
