package com.zaltavio.base.security;

import android.util.Base64;

import com.ixmelor.android.AppConfig;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求地址、参数与响应的 AES 加解密；配置未启用加密时原样返回
 */
public abstract class AseUtils {

    public static String encrypt(String text) {
        if (!AppConfig.isEnabled() || text == null) {
            return text;
        }
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        if (!AppConfig.isEnabled() || text == null) {
            return text;
        }
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    public static String decryptResponse(String body) {
        return decrypt(body);
    }

    /**
     * 还原经过 URL 编码的文本
     */
    public static String decode(String text) {
        try {
            return text == null ? null : URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Base64.decode(AppConfig.getEncryptionKey(), Base64.DEFAULT), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("AES failed", e);
        }
    }
}
