package com.ralvato.cardcar.util;

/**
 * 分享标题和描述
 */
public class ShareTextFormatter {

    /** 去掉首尾空白；没有时为空串(分享不能带null) */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }
}
