/*
 * Holds the request-body encryption switch as a volatile flag on a singleton; this class sets the
 * value and has no reader for it.
 */
package com.fentenor;

/**
 * 请求体加密的开关 (SdkConfig 设置).
 */
public final class EncryptionManager {
    private static final EncryptionManager INSTANCE = new EncryptionManager();

    private volatile boolean enabled;

    private EncryptionManager() {
    }

    public static EncryptionManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }
}
