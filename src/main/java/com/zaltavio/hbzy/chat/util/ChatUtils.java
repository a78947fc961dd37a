package com.zaltavio.hbzy.chat.util;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.model.Message2;
import com.zaltavio.hbzy.chat.smack.ChatMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 聊天消息文本的处理
 */
public final class ChatUtils {

    // PC 客户端在消息前附带的字体设置，如 <font face="宋体" size="10" color="#000000">…</font>
    private static final Pattern FONT_TAG = Pattern.compile("</?font[^>]*>", Pattern.CASE_INSENSITIVE);

    // 表情面板每页的表情数（另有一个删除键）
    public static final int PAGE_SIZE = 20;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ChatUtils instance;

    // 表情代码 -> 表情图片
    private final Map<String, Integer> faceMap = new LinkedHashMap<>();

    private ChatUtils() {
    }

    /**
     * synchronized so two threads cannot build two instances, each with its own face map.
     */
    public static synchronized ChatUtils getInstance() {
        if (instance == null) {
            instance = new ChatUtils();
        }
        return instance;
    }

    /**
     * This is the live map, not a copy: callers fill it, and convertConverPicStr reads what they
     * put in, in insertion order.
     */
    public Map<String, Integer> getFaceMap() {
        return faceMap;
    }

    /**
     * 旧格式的文件消息：消息体是文件信息的 XML（XmlMessageParser.parseFileInfo）
     */
    public static Message2 parseFileMessage(ChatMessage message) {
        return XmlMessageParser.parseFileInfo(message.getContent());
    }

    /**
     * 文件类别（FileManager.getFileTypeCode）的图标
     */
    public static int getFileCategoryIcon(int fileType) {
        switch (fileType) {
            case 31: return R.drawable.file_txt;
            case 32: return R.drawable.file_doc;
            case 33: return R.drawable.file_ppt;
            case 34: return R.drawable.file_xls;
            case 35: return R.drawable.file_pdf;
            case 36: return R.drawable.file_img;
            default: return R.drawable.file_other;
        }
    }

    /**
     * 会话概要、通知里的文本：表情代码显示为 [表情]
     */
    public static String convertConverPicStr(String content) {
        // Codes are replaced in the map's insertion order, so when one code contains another, the
        // earlier entry wins. A null content throws.
        for (String face : getInstance().faceMap.keySet()) {
            content = content.replace(face, "[表情]");
        }
        return content;
    }

    /**
     * 去掉消息文本中的字体设置
     */
    public static String subFrontSet(String content) {
        if (content == null) {
            return "";
        }
        // Opening and closing font tags are removed in any letter case, and the text between them
        // is kept.
        return FONT_TAG.matcher(content).replaceAll("");
    }

    /**
     * 将经过 XML 转义的消息内容还原为原文（以便按 JSON 解析）
     */
    public static String normalizeContent(String content) {
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return content
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
