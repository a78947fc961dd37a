/*
 * Checks text against a whitelist of allowed characters; the pattern must match the whole string,
 * so a single character outside the class makes the text invalid.
 */
package com.zaltavio.hbzy;

import java.util.regex.Pattern;

/**
 * 文本校验工具
 */
public abstract class TextValidator {

    private static Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5\\u9FA6-\\u9FCB\\u3400-\\u4DB5\\u20000-\\u2A6D6\\u2A700-\\u2B734\\u2B740-\\u2B81D\\x{20000}-\\x{2A6D6}\\x{2A700}-\\x{2B734}\\x{2B740}-\\x{2B81D}0-9A-Za-z\u00b7\uff5e\uff01\uff20\uff03\uffe5\uff05\u2026\u2026\uff06\u00d7\uff08\uff09\u2014\u2014\uff0d\uff0b\uff1d\uff5c\uff3c\u3011\uff5d\u3010\uff5b\u201c\u2018\uff1a\uff1b\uff1f\u3001\u300b\u300a\u3002\uff0c\u3001\uff1f\u3000`~!@#$%^&*()_+=\\-{\\[\\]}:;\"'?/><., ]+");

    /**
     * 检查是否为非法字符串
     *
     * @return true:存在非法字符或为空（null or '')；false:合法字符串
     */
    public static boolean isInvalid(String text) {
        // Because the pattern needs at least one character, an empty string is reported invalid,
        // as is null.
        return text == null || !pattern.matcher(text).matches();
    }

}
