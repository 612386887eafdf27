/*
 * A HashMap of already decoded query parameters, with a lookup by name.
 */
package com.ralvato.cardcar.util;

import java.util.HashMap;

/**
 * UrlParser解析出的查询参数(已解码)
 */
public class UrlParams extends HashMap<String, String> {

    /** 参数值，没有时为null */
    public String getParam(String name) {
        return get(name);
    }
}
