package com.ixmelor.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 一些常用的字符串操作。
 */
public abstract class StringUtils {

    /**
     * 判断是否为<code>null</code>或是空字符串("") 或 "null" 字符串.
     */
    public static boolean isEmptyOrNull(String str) {

        // Also treats the literal text "null" as empty, unlike isNullOrEmpty. A whitespace-only
        // string is not empty here.
        return str == null || str.length() == 0 || str.equals("null");
    }

    /**
     * Check whether the given String has actual text, i.e. it is not
     * <code>null</code> and is not empty after trimming.
     *
     * @param str the String to check (may be <code>null</code>)
     * @return <code>true</code> if the String is not <code>null</code> and
     * its trimmed length is greater than 0
     */
    public static boolean hasText(String str) {
        // Whitespace-only strings count as having no text.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 构建一个url.
     *
     * @param defPathScheme    默认的URL曾熟语方案，例如：http、https
     * @param defPathHost      默认的URL的域名
     * @param defPathPort      默认的URL的端口号
     * @param defPathAndParams 默认的URL路径和参数，例如：/appname/servlet-name/artcle.jsp?id=1234
     */
    public static String buildUrl(String defPathScheme, String defPathHost,
                                  int defPathPort, String defPathAndParams) {
        boolean pathOK = StringUtils.hasText(defPathAndParams);
        String url = StringUtils.hasText(defPathAndParams) ? defPathAndParams
                .trim() : "";
        // 如果没有包含http:// 或https://，则加上
        if (url.indexOf("://") == -1) {
            StringBuilder s = new StringBuilder(defPathScheme)
                    .append("://").append(defPathHost); // 加上http://

            if ("http".equalsIgnoreCase(defPathScheme)
                    && defPathPort != 80) {
                // 当协议是HTTP,且端口非默认80端口时，使用默认端口号
                s.append(":").append(defPathPort);
            } else if ("https".equalsIgnoreCase(defPathScheme)
                    && defPathPort != 443) {
                // 当协议是HTTPS,且端口非默认443端口时，使用默认端口号
                s.append(":").append(defPathPort);
            }

            // All leading slashes are stripped and one is added back, so "//a" ends in "/a". A
            // blank path leaves no trailing slash.
            if (pathOK) {
                s.append("/").append(
                        StringUtils.trimPrefix(url, "/"));
            }
            url = s.toString();
        }
        return url;
    }

    /**
     * 删除字符串前导字符
     */
    public static String trimPrefix(String s, String trim) {
        // Trims whitespace first, then removes the prefix repeatedly: ("  //a/", "/") gives "a/".
        // A null input stays null, and a blank trim only strips whitespace.
        String str = trimOrNull(s);
        if (hasText(s) && hasText(trim)) {
            while (str.startsWith(trim)) {
                str = str.substring(trim.length());
            }
        }
        return str;
    }

    /**
     * 删除字符串尾缀字符
     */
    public static String trimSuffix(String s, String trim) {
        String str = trimOrNull(s);
        if (hasText(s) && hasText(trim)) {
            while (str.endsWith(trim)) {
                str = str.substring(0, str.length() - trim.length());
            }
        }
        return str;
    }

    /**
     * 删除一个字符左右两边的空字符
     */
    public static String trimOrNull(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * Checks whether a string is null or empty.
     *
     * @param str the thing to check, may be <code>null</code>
     * @return <code>true</code> if the String is either null or empty
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @param str string to be checked for not null and not equal to ""
     * @return true if !isNullOrEmpty
     */
    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * 把文本中不能用于文件名的字符换成 "_"
     */
    public static String toFileName(String text) {
        // Each disallowed character, including non-ASCII letters, becomes one "_": "a b/c.txt"
        // gives "a_b_c.txt". A null text throws.
        return text.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String md5(String src) {
        // Uses the platform default charset.
        byte[] result = src.getBytes();
        String retMD5 = src;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(result);
            byte[] digest = md.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The mask avoids sign extension: byte -1 gives "ff" rather than "ffffffff".
                builder.append(Integer.toHexString(b & 0xFF));
            }
            retMD5 = builder.toString();
        } catch (NoSuchAlgorithmException ex) {

            // Without an MD5 provider the input is returned unchanged.
            retMD5 = src;
        }
        return retMD5;
    }
}
