package com.ralvato.cardcar.base;

/**
 * MVP 接口View
 */
public interface BaseView {
}
