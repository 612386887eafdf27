/*
 * Checks phone numbers by format only; null is never valid.
 */
package com.ralvato.cardcar.util;

/**
 * 手机号校验
 */
public class InputValidator {

    /** 11位数字的手机号 */
    public static boolean isValid(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }
}
