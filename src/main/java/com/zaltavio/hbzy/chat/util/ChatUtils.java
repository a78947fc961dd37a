package com.zaltavio.hbzy.chat.util;

import java.util.regex.Pattern;

/**
 * 聊天消息文本的处理
 */
public final class ChatUtils {

    // PC 客户端在消息前附带的字体设置，如 <font face="宋体" size="10" color="#000000">…</font>
    private static final Pattern FONT_TAG = Pattern.compile("</?font[^>]*>", Pattern.CASE_INSENSITIVE);

    private ChatUtils() {
    }

    /**
     * 去掉消息文本中的字体设置
     */
    public static String subFrontSet(String content) {
        if (content == null) {
            return "";
        }
        return FONT_TAG.matcher(content).replaceAll("");
    }

    /**
     * 将经过 XML 转义的消息内容还原为原文（以便按 JSON 解析）
     */
    public static String normalizeContent(String content) {
        return content
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
