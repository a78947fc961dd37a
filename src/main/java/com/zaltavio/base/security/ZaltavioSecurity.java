package com.zaltavio.base.security;

import android.content.Context;
import android.provider.Settings;

import com.blankj.utilcode.util.CleanUtils;
import com.ixmelor.android.MobDits;
import com.ixmelor.android.util.StringUtils;

import java.security.MessageDigest;

/**
 * 本地数据的安全设置
 */
public abstract class ZaltavioSecurity {

    /**
     * 本地数据库的密码：由应用包名与设备的 ANDROID_ID 得出
     */
    public static String getDatabasePassword() {
        Context context = MobDits.appContext;
        // A different ANDROID_ID gives a different password, so databases encrypted under the old
        // one cannot be opened.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return StringUtils.md5(context.getPackageName() + ":" + androidId);
    }

    /**
     * Realm 数据库的 64 字节密钥，由数据库密码得出
     */
    public static byte[] getEncryptionKey() {
        try {
            // SHA-512 gives exactly the 64 bytes that Realm needs as a key.
            return MessageDigest.getInstance("SHA-512").digest(getDatabasePassword().getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getRealmName() {
        return "zaltavio.realm";
    }

    /**
     * 清除应用在本机的全部数据（数据库、偏好设置、文件、缓存），用于不安全的运行环境
     */
    public static void cleanData() {
        CleanUtils.cleanInternalDbs();
        CleanUtils.cleanInternalSp();
        CleanUtils.cleanInternalFiles();
        CleanUtils.cleanInternalCache();
        CleanUtils.cleanExternalCache();
    }
}
