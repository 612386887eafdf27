/*
 * Mutable static holders for the provider authority and content URI; both stay null until
 * assigned.
 */
package com.fentenor;

/**
 * SDK 数据的 ContentProvider authority 和 Uri, 由 SdkConfig.init 按宿主包名设置.
 */
public final class ProviderConfig {
    public static String authority;
    public static String contentUri;

    private ProviderConfig() {
    }
}
