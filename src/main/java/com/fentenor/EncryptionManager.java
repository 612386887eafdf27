package com.fentenor;

import android.util.Base64;

import com.fentenor.tracker.AdhocTracker;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求体加密: 打开时用 AppKey 的 MD5 作 AES 密钥, 密文 Base64 发送.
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

    boolean isEnabled() {
        return enabled;
    }

    String encrypt(String text) throws java.io.IOException {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(AdhocTracker.clientId.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new java.io.IOException(e);
        }
    }
}
