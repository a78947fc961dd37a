package com.zaltavio.base.security;

import android.util.Base64;

import com.ixmelor.android.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求地址、参数与响应的 AES 加解密；配置未启用加密时原样返回
 */
public abstract class AseUtils {

    public static String encrypt(String text) {
        // null is returned as is, and all text passes through unchanged when encryption is off.
        if (!AppConfig.isEnabled() || text == null) {
            return text;
        }
        // URL-safe, unwrapped Base64 keeps the result on one line and usable in a URL. decrypt
        // must use the same flags.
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
     * 逐行解密下载的数据文件，写入同目录下的 .dec 文件并返回；配置未启用加密时返回原文件
     */
    public static File decryptFile(File file) {
        if (!AppConfig.isEnabled()) {
            return file;
        }
        // The output file sits next to the input and replaces any earlier .dec file.
        File result = new File(file.getPath() + ".dec");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(new FileOutputStream(result), StandardCharsets.UTF_8)) {
            for (String line; (line = in.readLine()) != null; ) {
                // Each non-empty line is a separately encrypted value. Empty lines stay empty, and
                // every output line ends with \n.
                out.write(line.isEmpty() ? line : decrypt(line));
                out.write('\n');
            }
        } catch (IOException e) {
            // A failure leaves a partly written .dec file. Errors from crypt propagate as
            // IllegalStateException.
            throw new IllegalStateException("decrypt " + file + " failed", e);
        }
        return result;
    }

    /**
     * 还原经过 URL 编码的文本
     */
    public static String decode(String text) {
        try {
            return text == null ? null : URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // Malformed input, such as a lone %, is returned unchanged.
            return text;
        }
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The configured key is standard Base64. Once decoded it must be 16, 24 or 32 bytes
            // long.
            cipher.init(mode, new SecretKeySpec(Base64.decode(AppConfig.getEncryptionKey(), Base64.DEFAULT), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("AES failed", e);
        }
    }
}
