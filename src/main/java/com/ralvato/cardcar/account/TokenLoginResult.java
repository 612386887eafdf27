/*
 * Login outcome that makes AccountManager post two code events and then log out, passing code on
 * to logout.
 */
package com.ralvato.cardcar.account;

import android.content.Context;

public class TokenLoginResult extends LoginResult {

    private Context context;
    private int code;

    public TokenLoginResult(Context context, int code) {
        this.context = context;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
